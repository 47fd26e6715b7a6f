// Stand-in for the torn library's Timeout: runs a task once on the event thread after a delay.
package torn.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

public class Timeout {
    private final Timer timer;

    public Timeout(int milliseconds, final Runnable task) {
        timer = new Timer(milliseconds, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                task.run();
            }
        });
        timer.setRepeats(false);
    }

    /**
     * Starts the delay anew, also when it is already running.
     */
    public void start() {
        timer.restart();
    }

    public void stop() {
        timer.stop();
    }

    public int getMilliseconds() {
        return timer.getInitialDelay();
    }

    public void setMilliseconds(int milliseconds) {
        timer.setInitialDelay(milliseconds);
        timer.setDelay(milliseconds);
    }
}
