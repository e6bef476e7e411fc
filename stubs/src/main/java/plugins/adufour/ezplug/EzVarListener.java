// Stands in for EzPlug's listener of a form field's value.
package plugins.adufour.ezplug;

public interface EzVarListener<T>
{
    void variableChanged(EzVar<T> source, T newValue);
}
