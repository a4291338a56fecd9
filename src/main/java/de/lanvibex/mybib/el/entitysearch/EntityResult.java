/*
 * Minimal serializable search hit: base item data plus a Hashtable of named string fields, where a
 * null name or value throws NullPointerException and a repeated name overwrites the earlier value.
 */
package de.lanvibex.mybib.el.entitysearch;

import de.lanvibex.mybib.el.query.AbstractResultItem;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

public class EntityResult extends AbstractResultItem implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private Map<String,String> fields = new Hashtable<String,String>();

	public EntityResult(int indexPosition, int resultPosition, float score, String title) {
		super(indexPosition, resultPosition, score, title);
	}

	public void putField(String name, String value) {
		this.fields.put(name, value);
	}
	
	public String getField(String name) {
		return this.fields.get(name);
	}

}
