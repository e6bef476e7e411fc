// Stands in for Icy's IcyFrame: a Swing window standing on its own, as there is no Icy desktop here.
package icy.gui.frame;

import javax.swing.JFrame;

public class IcyFrame extends JFrame
{
    public IcyFrame(String title, boolean resizable, boolean closable, boolean maximizable, boolean iconifiable)
    {
        super(title);
        setResizable(resizable);
        setDefaultCloseOperation(closable ? DISPOSE_ON_CLOSE : DO_NOTHING_ON_CLOSE);
    }

    public void addToMainDesktopPane()
    {
    }

    public void center()
    {
        setLocationRelativeTo(null);
    }
}
