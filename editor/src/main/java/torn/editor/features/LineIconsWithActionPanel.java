/*
 * Adds a white strip, 20 pixels wide, on the east side of a Gutter and holds IconAction objects
 * that paint themselves over it and run their action when a click's vertical position falls in
 * their band. Icons stay in the order added; deleteIconContainsFragment removes them by overlap
 * with a Fragment and clearPanel removes them all. uninstall relies on the gutter stored by
 * install.
 */
package torn.editor.features;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

import torn.editor.common.Fragment;
import torn.editor.gutter.Gutter;

public class LineIconsWithActionPanel extends JPanel {
	
	JTextComponent textComponent;
	private Gutter gutter;
	
	List<IconAction> list = new ArrayList<IconAction>();
	
	public LineIconsWithActionPanel()
	{
		super();
		addMouseListener( new IconClickHandler() );
		setBackground(Color.WHITE);
	}
	
	
	public void paint(Graphics g)
	{
		super.paint(g);
		
		for(IconAction action : list)
		{
			action.paint(g);
		}
	}
	

	
	public void install(JTextComponent component, Gutter gutter)
	{
		setPreferredSize( new Dimension(20, 50) );
		this.textComponent = component;
		this.gutter = gutter;
		gutter.add(this, BorderLayout.EAST);		
	}
	
	public void uninstall()
	{
			gutter.remove(this);
	}
	
	public void addIcon(IconAction action)
	{
		list.add(action);
	}
	
	public List<IconAction> getIconList()
	{
		return list;
	}
	
	public void deleteIconContainsFragment(Fragment fragment)
	{
		// Matches are collected first so the list is not changed while it is being iterated.
		ArrayList<IconAction> toRemove = new ArrayList<IconAction>();
		for(IconAction action : list)
		{
			// An icon goes when either end of the given fragment lies inside its fragment, bounds
			// included: for an icon at 10 to 20, a fragment 5 to 12 removes it, while 5 to 25,
			// enclosing it, does not.
			if( (fragment.getStartOffset() >= action.getFragment().getStartOffset() && fragment.getStartOffset() <= action.getFragment().getEndOffset()) || 
				(fragment.getEndOffset() >= action.getFragment().getStartOffset() && fragment.getEndOffset() <= action.getFragment().getEndOffset()) )
			{
				toRemove.add(action);
			}
		}
		
		for(IconAction action : toRemove)
		{
			list.remove(action);
		}
		
	}
	
	public JTextComponent getTextComponent()
	{
		return textComponent;
	}
	
	
	public interface IconAction 
	{
		
		public void actionExecute();
		
		public void paint(Graphics graphics);
		
		public Rectangle getIconRectangle();
		
		public Fragment getFragment();
	}
	
	
	
	private class IconClickHandler extends MouseAdapter
	{
	    
	    public void mouseClicked(MouseEvent e)
	    {
	    	ArrayList<IconAction> toExecute = new ArrayList<IconAction>();
	    	for(IconAction action : list)
	    	{
	    		Rectangle rectangle = action.getIconRectangle();
	    		// rectangle.y acts as the band's bottom edge: with y 100 and height 16, clicks
	    		// from 84 to 100 hit. Running actions after this loop lets them change the list
	    		// safely.
	    		if(e.getY() <= rectangle.y && e.getY() >= rectangle.y - rectangle.height)
	    		{
	    			toExecute.add(action);
	    		}
	    	}
	    	
	    	for(IconAction action : toExecute)
	    	{
	    		action.actionExecute();
	    	}
	    	
	    }
	}



	public void clearPanel() {
		list.clear();
	}
	
	
	
	
	



	
}
