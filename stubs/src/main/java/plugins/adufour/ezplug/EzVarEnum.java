// Stands in for EzPlug's selector of an enumeration's values: the first one by default.
package plugins.adufour.ezplug;

import plugins.adufour.vars.lang.Var;

public class EzVarEnum<T extends Enum<T>> extends EzVar<T>
{
    public EzVarEnum(String name, T[] values)
    {
        super(new Var<T>(name, values[0]));
    }
}
