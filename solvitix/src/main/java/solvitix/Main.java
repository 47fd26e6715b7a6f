/*
 * Starts the application over one folder: after checking the argument, it reads every regular file
 * of the folder, in path-name order, as UTF-8 text into a Session built on a SimplePool,
 * collecting the returned object ids. The window is then built on the Swing event thread: the id
 * list with a compare button on the left, and on the right the content editor above the semantic
 * problems pane, all sharing one session, edit context and analyzer. Choosing an id in the list
 * shows it in the editor through the editor's content selector.
 */
package solvitix;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import solvitix.editor.ObjectContentEditor;
import solvitix.editor.ObjectEditContext;
import solvitix.editor.SemanticProblemsPane;
import solvitix.editor.compare.FileComparisonPane;
import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.project.Session;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;

/**
 * Opens the application window over the files of a folder: each file becomes an object of the
 * store, named as the file; .groovy files are Groovy objects, all others Palio objects.
 */
public class Main {
    public static void main(String[] args) throws IOException {
        if (args.length != 1 || !new File(args[0]).isDirectory()) {
            System.err.println("Usage: solvitix.Main <folder>");
            // Exits with status 2 when there is not exactly one argument or it is not a folder.
            System.exit(2);
        }
        final Session session = new Session(new SimplePool());
        final List<OmeaObjectId> objects = new ArrayList<OmeaObjectId>();
        File[] files = new File(args[0]).listFiles();
        // File.listFiles gives no set order; sorting by path name fixes the order of the list.
        Arrays.sort(files);
        for (File file : files) {
            // Subfolders and other non-regular entries are skipped, not walked.
            if (file.isFile()) {
                // A file that cannot be read makes main throw before any window opens.
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                long type = file.getName().endsWith(".groovy") ? Session.GROOVY_TYPE : Session.PALIO_TYPE;
                objects.add(session.addObject(file.getName(), type, text));
            }
        }
        // Every object is in the session before the window is built on the event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                open(session, objects);
            }
        });
    }

    private static void open(final Session session, List<OmeaObjectId> objects) {
        SemanticAnalyzer semanticAnalyzer = new SemanticAnalyzer(session);
        ObjectEditContext editContext = new ObjectEditContext(session);
        final ObjectContentEditor editor = new ObjectContentEditor(session, editContext, semanticAnalyzer);
        SemanticProblemsPane problems = new SemanticProblemsPane(session, editContext, editor, semanticAnalyzer);

        final JList list = new JList(objects.toArray());
        list.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Skips the events fired while a selection is still being dragged and the one
                // where the selection is cleared.
                if (!e.getValueIsAdjusting() && list.getSelectedValue() != null) {
                    editor.getContentSelector().setSelectedItem((OmeaObjectId) list.getSelectedValue());
                }
            }
        });
        // Compares the texts of the two objects selected in the list.
        JButton compare = new JButton("Compare two selected");
        compare.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                List<?> selected = list.getSelectedValuesList();
                // Does nothing unless exactly two ids are selected; the list returns them in index
                // order, so the upper one becomes the left side.
                if (selected.size() == 2) {
                    try {
                        OmeaObjectId left = (OmeaObjectId) selected.get(0);
                        OmeaObjectId right = (OmeaObjectId) selected.get(1);
                        new FileComparisonPane(editor, left.toString(), session.getContent(left), right.toString(),
                                session.getContent(right)).showInFrame();
                    } catch (Exception ex) {
                        // Failures only print a stack trace; no dialog is shown.
                        ex.printStackTrace();
                    }
                }
            }
        });
        JPanel objectsPane = new JPanel(new BorderLayout());
        objectsPane.add(new JScrollPane(list), BorderLayout.CENTER);
        objectsPane.add(compare, BorderLayout.SOUTH);

        JSplitPane editorAndProblems = new JSplitPane(JSplitPane.VERTICAL_SPLIT, editor.getComponent(), problems);
        // The editor takes 80% of any extra height.
        editorAndProblems.setResizeWeight(0.8);
        JFrame frame = new JFrame("Solvitix");
        // Closing the window ends the JVM.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, objectsPane, editorAndProblems));
        frame.setSize(1000, 700);
        frame.setVisible(true);
    }
}
