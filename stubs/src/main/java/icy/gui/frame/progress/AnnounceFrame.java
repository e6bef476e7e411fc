// Stands in for Icy's AnnounceFrame: prints the message on standard output, where Icy would pop it up.
package icy.gui.frame.progress;

public class AnnounceFrame
{
    public AnnounceFrame(String message)
    {
        System.out.println(message);
    }
}
