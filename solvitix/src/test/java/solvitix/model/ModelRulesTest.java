/*
 * Checks DocumentInspectionsSet and DefaultInspectionEngine. The first test shapes typed fragments
 * by replacing and deleting ranges, shifts them with insert and remove updates, and reads each
 * state back as start-end:type. The second installs inspections that record their names, the local
 * one cancelling the inspection of the pane's object, and checks which of them ran.
 */
package solvitix.model;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;

import org.junit.Test;

import solvitix.model.engine.ModelGenerationEngine;
import solvitix.model.inspection.AbstractInspection;
import solvitix.model.inspection.DefaultInspectionEngine;
import solvitix.model.inspection.DocumentInspectionsSet;
import solvitix.model.palio.PalioInternalModel;
import solvitix.model.palio.PalioModelGenerationEngine;
import solvitix.model.palio.PalioPublicModel;

import torn.editor.syntax.TypedFragment;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;

public class ModelRulesTest {
    private static String fragments(DocumentInspectionsSet set, int start, int end) {
        StringBuilder b = new StringBuilder();
        for (TypedFragment f : set.getFragments(start, end)) {
            b.append(b.length() == 0 ? "" : " ").append(f.getStartOffset()).append('-').append(f.getEndOffset()).append(':').append(f.getType());
        }
        return b.toString();
    }

    @Test
    public void inspectionSetsReplaceDeleteAndFollowEdits() {
        DocumentInspectionsSet set = new DocumentInspectionsSet();
        set.replaceToken(2, 8, 1);
        // Replacing 4-6 inside 2-8 splits the outer fragment around it.
        set.replaceToken(4, 6, 2);
        assertEquals("2-4:1 4-6:2 6-8:1", fragments(set, 0, 100));
        // Deleting 3-7 trims both neighbours and drops 4-6.
        set.deleteTokens(3, 7);
        set.replaceToken(10, 12, 3);
        assertEquals("2-3:1 7-8:1 10-12:3", fragments(set, 0, 100));
        // The query 3-10 leaves out 2-3 and 10-12, which only touch its bounds.
        assertEquals("7-8:1", fragments(set, 3, 10));

        // A fragment at the insert moves with the text, one around it grows.
        set.updateAfterInsert(2, 5);
        set.updateAfterInsert(16, 1);
        assertEquals("7-8:1 12-13:1 15-18:3", fragments(set, 0, 100));
        // A fragment removed whole is dropped, one removed in part shrinks.
        set.updateAfterRemove(11, 3);
        // Removing 11-14 drops 12-13 and cuts 15-18 to 12-15; removing 13-18 next leaves one
        // character of it.
        assertEquals("7-8:1 12-15:3", fragments(set, 0, 100));
        set.updateAfterRemove(13, 5);
        assertEquals("7-8:1 12-13:3", fragments(set, 0, 100));
    }

    /**
     * An inspection that notes its run and then does the given step.
     */
    private static AbstractInspection<OmeaObjectId, PalioInternalModel, PalioPublicModel> inspection(List<String> runs, String name, Runnable step) {
        return new AbstractInspection<OmeaObjectId, PalioInternalModel, PalioPublicModel>() {
            public void generate(OmeaObjectId key, ModelGenerationEngine<OmeaObjectId, PalioInternalModel, PalioPublicModel> modelGenerationEngine) {
                runs.add(name);
                step.run();
            }
        };
    }

    @Test
    public void theShownObjectCancelledDuringItsLocalInspectionGetsNoGlobalOne() {
        JEditorPane pane = new JEditorPane();
        OmeaObjectId id = new SimplePool.Id("page");
        pane.putClientProperty("content", id);
        DefaultInspectionEngine<OmeaObjectId, PalioInternalModel, PalioPublicModel> engine = new DefaultInspectionEngine<OmeaObjectId, PalioInternalModel, PalioPublicModel>(pane);
        List<String> runs = new ArrayList<String>();
        engine.installLocalInspection(inspection(runs, "local", () -> engine.cancelInspection(id)));
        engine.installGlobalInspection(inspection(runs, "global", () -> { }));
        engine.scheduleInspection(id, new PalioModelGenerationEngine());
        // Both inspections would have run within scheduleInspection; the global one is skipped
        // after the cancel.
        assertEquals("[local]", runs.toString());
    }
}
