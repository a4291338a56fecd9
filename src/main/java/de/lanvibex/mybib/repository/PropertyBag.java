/*
 * Named embeddable container that maps property names to Property objects in a Hashtable.
 */
package de.lanvibex.mybib.repository;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class PropertyBag implements Serializable
{
   private static final long serialVersionUID = 1L;

   private String name = "";

   /**
    * Never null; setProperties refills this same instance rather than replacing it.
    */
   @SuppressWarnings("unchecked")
   private Hashtable<String, Property> properties = new Hashtable();

   public PropertyBag()
   {}

   public PropertyBag( String name )
   {
      super();
      this.name = name;
   }

   public String getName()
   {
      return name;
   }

   public void setName( String name )
   {
      this.name = name;
   }

   @Column( columnDefinition = "blob" )
   public Hashtable<String, Property> getProperties()
   {
      // Returns the live table, so a caller's changes go straight into the bag.
      return properties;
   }

   public void setProperties( Map<String, Property> properties )
   {
      // Clears the table first, then copies the entries; putAll into a Hashtable rejects null keys
      // or values with NullPointerException.
      this.properties.clear();
      this.properties.putAll( properties );
   }
}
