/*
 * Base class for persistent entities identified by a string id; equality, hashing, ordering and
 * toString all use that id alone. The no-argument constructor assigns a fresh id derived from a
 * VMID.
 */
package de.lanvibex.mybib.repository;

import java.io.Serializable;
import java.rmi.dgc.VMID;

import javax.persistence.MappedSuperclass;

/**
 * Basisklasse für Mapping von Persistenten Klassen
 */
@MappedSuperclass
public class BaseEntity implements Serializable, Comparable<BaseEntity>
{
   private static final long serialVersionUID = 1L;

   protected String id;

   public BaseEntity()
   {
      super();
      this.id = uniqueId();
   }

   public static String uniqueId()
   {
      // Every non-word character of the VMID text is replaced by '0', leaving only letters, digits
      // and underscores.
      return new VMID().toString().replaceAll( "\\W", "0" );
   }

   public BaseEntity( String aName )
   {
      assert aName != null;
      this.id = aName;
   }

   public BaseEntity( long id )
   {
      this.id = "" + id;
   }

   @Override
   public boolean equals( Object aThat )
   {
      if ( aThat instanceof BaseEntity )
         return id.equals( ( (BaseEntity) aThat ).id );
      return false;
   }

   @Override
   public int compareTo( BaseEntity aThat )
   {
      // Shorter ids sort first, so non-negative numeric ids from the long constructor sort
      // numerically; e.g. "9" precedes "10".
      if ( id.length() < aThat.id.length() )
         return -1;
      if ( id.length() > aThat.id.length() )
         return 1;
      return id.compareTo( aThat.id );
   }

   @Override
   public int hashCode()
   {
      return id.hashCode();
   }

   public String getId()
   {
      return id;
   };

   public void setId( String aId )
   {
      this.id = aId;
   };

   @Override
   public String toString()
   {
      return id;
   }
}
