// Stands in for EzPlug's form field: it holds a variable and tells its listeners of each new value.
package plugins.adufour.ezplug;

import java.util.ArrayList;

import plugins.adufour.vars.lang.Var;

public class EzVar<T>
{
    private final Var<T> variable;
    private final ArrayList<EzVarListener<T>> listeners = new ArrayList<EzVarListener<T>>();

    public EzVar(Var<T> variable)
    {
        this.variable = variable;
    }

    public Var<T> getVariable()
    {
        return variable;
    }

    public T getValue()
    {
        return variable.getValue();
    }

    public void setValue(T value)
    {
        variable.setValue(value);
        for (EzVarListener<T> listener : listeners)
        {
            listener.variableChanged(this, value);
        }
    }

    public void addVarChangeListener(EzVarListener<T> listener)
    {
        listeners.add(listener);
    }
}
