/*
 * Tests two helpers of the common package on a text area and on the event thread. The first test
 * checks that a document handler moves its listening from one document to the next when the
 * component's document is swapped, and that it stops at uninstall. The second checks that
 * PendingTasks collapses repeated requests for the same task until that task has run.
 */
package torn.editor.common;

import static org.junit.Assert.assertEquals;
import static torn.editor.TestSupport.onEdt;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import org.junit.Test;

public class CommonTest {
    @Test
    public void documentHandlerFollowsADocumentSwap() throws Exception {
        final List<String> calls = new ArrayList<String>();
        TextComponentDocumentHandler handler = new TextComponentDocumentHandler() {
            public void insertUpdate(DocumentEvent e) {
                calls.add("insert " + e.getLength());
            }

            public void removeUpdate(DocumentEvent e) {
            }

            public void changedUpdate(DocumentEvent e) {
            }

            public void documentChanged() {
                calls.add("swap");
            }
        };
        JTextArea area = new JTextArea();
        Document first = area.getDocument();
        Document second = new PlainDocument();
        handler.install(area);
        first.insertString(0, "a", null);
        // After the swap, edits of the first document must no longer reach the handler, so the bb
        // insert is absent from the expected calls.
        area.setDocument(second);
        first.insertString(0, "bb", null);
        second.insertString(0, "ccc", null);
        handler.uninstall(area);
        second.insertString(0, "dddd", null);
        assertEquals("[insert 1, swap, insert 3]", calls.toString());
    }

    @Test
    public void pendingTaskIsQueuedOnceUntilItRuns() throws Exception {
        final AtomicInteger runs = new AtomicInteger();
        final Runnable task = runs::incrementAndGet;
        onEdt(() -> {
            PendingTasks.invokeLater(task);
            PendingTasks.invokeLater(task);
        });
        // Both earlier requests came from one event-thread pass and are expected to run once; this
        // later request counts as a second run. The empty pass after it lets the queued task run
        // before the count is read.
        onEdt(() -> PendingTasks.invokeLater(task));
        onEdt(() -> {
        });
        assertEquals(2, runs.get());
    }
}
