/*
 * Builds a horizontal status bar from a caret line-and-column label, an insertion-mode label, a
 * toolbar made from the given actions, and a three-step highlighting level slider, separated by
 * fixed struts.
 */
package solvitix.editor;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Hashtable;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.text.JTextComponent;

import palio.application.gui.Swing;
import palio.application.util.Utils;

import torn.editor.features.CaretPositionPane;
import torn.editor.features.TextInsertionModeSwitch;

public class EditorStatusLine extends JPanel {

	private final JSlider highlightingLevelSlider;

	EditorStatusLine(JTextComponent editor, TextInsertionModeSwitch textInsertionModeSwitch, Object[] actions) {
		// BoxLayout needs the panel itself as its target, so the panel is created without a layout
		// and given one afterwards.
		super(null);
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		
		JLabel lineAndColumnInfo = new CaretPositionPane(editor);
		lineAndColumnInfo.setForeground(Color.black);
		lineAndColumnInfo.setMinimumSize(new Dimension(60, 24));
		lineAndColumnInfo.setPreferredSize(new Dimension(60, 24));
		// Equal minimum, preferred and maximum widths make BoxLayout keep the label at 60 pixels
		// while its height may stretch.
		lineAndColumnInfo.setMaximumSize(new Dimension(60, Integer.MAX_VALUE));
		lineAndColumnInfo.setBorder(new InsetBorder());
		
		JLabel modeInfo = textInsertionModeSwitch.createLabelComponent();
		modeInfo.setForeground(Color.black);
		modeInfo.setMinimumSize(new Dimension(40, 24));
		modeInfo.setPreferredSize(new Dimension(40, 24));
		modeInfo.setMaximumSize(new Dimension(40, Integer.MAX_VALUE));
		modeInfo.setBorder(new InsetBorder());
		
		add(lineAndColumnInfo);
		add(Utils.createRigidHorizontalStrut(4));
		add(modeInfo);
		add(Utils.createRigidHorizontalStrut(8));
		add(Swing.toolBar(false, actions));
		add(Utils.createRigidHorizontalStrut(8));
		// The JSlider arguments are orientation, min, max and value. LEVEL_NONE is 0, equal to
		// SwingConstants.HORIZONTAL, so this gives a horizontal slider from 0 to 2 starting at
		// LEVEL_SEMANTIC.
		highlightingLevelSlider = new JSlider(DocumentSharingContext.LEVEL_NONE, DocumentSharingContext.LEVEL_NONE, DocumentSharingContext.LEVEL_SEMANTIC, DocumentSharingContext.LEVEL_DEFAULT);
		highlightingLevelSlider.setPaintLabels(true);
		highlightingLevelSlider.setSnapToTicks(true);
		
		Hashtable<Integer, JLabel> highlightingLevelLabels = new Hashtable<Integer, JLabel>();
		highlightingLevelLabels.put(DocumentSharingContext.LEVEL_NONE, new JLabel("None"));
		highlightingLevelLabels.put(DocumentSharingContext.LEVEL_SYNTAX, new JLabel("Syntax"));
		highlightingLevelLabels.put(DocumentSharingContext.LEVEL_SEMANTIC, new JLabel("Semantic"));
		highlightingLevelSlider.setLabelTable(highlightingLevelLabels);		
		highlightingLevelSlider.createStandardLabels(1);		
		highlightingLevelSlider.setMinimumSize(new Dimension(160, 24));
		highlightingLevelSlider.setPreferredSize(new Dimension(160, 24));
		highlightingLevelSlider.setMaximumSize(new Dimension(160, Integer.MAX_VALUE));
		add(highlightingLevelSlider);
	}

	/**
	 * Exposed so the owner can react to level changes; this panel does not act on them itself.
	 */
	public JSlider getHighlightingLevelSlider() {
		return highlightingLevelSlider;
	}
	
	@Override
	public Dimension getMaximumSize() {
		Dimension size = getPreferredSize();
		return new Dimension(Integer.MAX_VALUE, size.height);
	}
}
