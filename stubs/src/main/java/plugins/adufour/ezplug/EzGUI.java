// Stands in for EzPlug's form: its parameters in the order added.
package plugins.adufour.ezplug;

import java.util.ArrayList;
import java.util.List;

public class EzGUI
{
    private final List<EzVar<?>> parameters = new ArrayList<EzVar<?>>();

    public void setParametersIOVisible(boolean visible)
    {
        // There are no buttons to save or load the parameters here.
    }

    public List<EzVar<?>> getParameters()
    {
        return parameters;
    }
}
