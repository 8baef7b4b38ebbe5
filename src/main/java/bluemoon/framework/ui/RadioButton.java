/*
 * A radio button that keeps exclusivity by a string group instead of a parent container. Each
 * instance registers itself in a shared weak set. Its internal click listener unchecks every other
 * registered button with the same group, then passes the click to the listener given to
 * setOnClickListener.
 */
package bluemoon.framework.ui;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class RadioButton extends android.widget.RadioButton {
	/**
	 * Holds every live button, shared across all groups; it holds them weakly, so a button that
	 * nothing else holds leaves it when it is freed. It is locked, as finalize runs on its own
	 * thread.
	 */
	static final Set<RadioButton> s_list = Collections.synchronizedSet(
			Collections.newSetFromMap(new WeakHashMap<RadioButton, Boolean>()));
	View.OnClickListener  _clickListener;
	String _group = "";
	/**
	 * Scans the registry under its lock. Returns null, not an empty array, when nothing matches; a
	 * null group matches only null groups.
	 */
	static RadioButton[] getRadioButtonByGroup(String group) {
		RadioButton[] buttons = null;
    	ArrayList<RadioButton> foundItems = new ArrayList<RadioButton> ();
    	synchronized (s_list) {
    		for(RadioButton item : s_list) {
    			String itemGroup = item.getGroup();
    			if(itemGroup == null ? group == null : itemGroup.equals(group)) {
    				foundItems.add(item);
    			}
    		}
    	}
    	if(foundItems.size() > 0) {
    		buttons = new RadioButton[foundItems.size()];
    		foundItems.toArray(buttons);
    	}
    	return buttons;
    }
    public RadioButton(Context context) {
        super(context);
        
        s_list.add(this);
        // The internal listener goes straight to the superclass, because this class's
        // setOnClickListener only stores the caller's listener.
        super.setOnClickListener(new ClickListener());
    }
    public void setGroup(String group) {
    	_group = group;
    }
    public String getGroup() {
    	return _group;
    }
    protected void finalize () { 
    	s_list.remove(this); 
    } 
    @Override
    public void setOnClickListener(View.OnClickListener l) {
    	_clickListener = l;
    }
	 class ClickListener implements android.view.View.OnClickListener{
       	 
		@Override
		public void onClick(View v) {
		    if(v instanceof RadioButton) {
		    	RadioButton bt = (RadioButton)v;
		    	// Every other button in the group is unchecked before the caller's listener runs.
		    	RadioButton[] bts = RadioButton.getRadioButtonByGroup(getGroup());
		    	if(bts != null) {
		    		for(int i = 0; i < bts.length ; i++){
		    			if(bts[i] != bt) {
		    				bts[i].setChecked(false);
		    			}
		    		}
		    	}
		    	if(_clickListener != null) {
		    		_clickListener.onClick(v);
		    	}
		    }
		}
      	 
       }
}
