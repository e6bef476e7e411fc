// Stands in for Icy's ThreadUtil: runs the task later on the Swing event thread.
package icy.system.thread;

import javax.swing.SwingUtilities;

public class ThreadUtil
{
    public static void invokeLater(Runnable task)
    {
        SwingUtilities.invokeLater(task);
    }
}
