package de.lanvibex.mybib.el.access;

import java.util.Map;

/**
 * Pluggable access constraint. write and read move its model data through a string property map,
 * and read may throw on properties it cannot parse.
 */
public interface AccessConstraint {
	/**
	 * Returns name of the pluggin.
	 */
	String getName();
	
	/**
	 * Returns the documentation for the constraint pluggin.
	 */
	String getDescription();
	
	/**
	 * Returns type of the constraint.
	 */
	ConstraintType getType();
	
	/**
	 * Sets the action of the constraint.
	 */
	void setAction(AccessOperator action);
	
	/**
	 * Returns the action of the constraint.
	 */
	AccessOperator getAction();
	
	/**
	 * Writes pluggin model data into properties.
	 * @param properties property map
	 */
	void write(Map<String, String> properties);
	
	/**
	 * Reads properties and fill the model data.
	 * @param properties property map
	 */
	void read(Map<String, String> properties) throws Exception;
}
