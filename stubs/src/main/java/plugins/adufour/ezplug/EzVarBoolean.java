// Stands in for EzPlug's check box.
package plugins.adufour.ezplug;

import plugins.adufour.vars.lang.Var;

public class EzVarBoolean extends EzVar<Boolean>
{
    public EzVarBoolean(String name, boolean value)
    {
        super(new Var<Boolean>(name, value));
    }
}
