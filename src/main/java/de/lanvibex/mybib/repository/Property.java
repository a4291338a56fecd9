/*
 * Embeddable named and typed value whose payload is kept only as bytes from
 * ClassMappingSerializer; getValue and setValue convert on every call. Serialization errors are
 * logged and leave data null instead of propagating.
 */
package de.lanvibex.mybib.repository;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Lob;
import javax.persistence.Transient;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import de.lanvibex.mybib.util.ClassMappingSerializer;

@Embeddable
public class Property implements Serializable
{
   private static final long serialVersionUID = 1L;

   private static final Log LOG = LogFactory.getLog( Property.class );

   /**
    * Defaults to an empty string, while type has no default and stays null until set.
    */
   private String name = "";

   private String type;

   private byte[] data;

   public Property()
   {}

   /**
    * Name and type are stored as given; only the value passes through the serializer.
    */
   public Property( String name, Object value, String type )
   {
      super();
      this.name = name;
      this.type = type;
      try
      {
         this.data = ClassMappingSerializer.serialize( value );
      }
      catch ( Exception e )
      {
         LOG.error( "", e );
         this.data = null;
      }
   }

   public String getName()
   {
      return name;
   }

   public void setName( String name )
   {
      this.name = name;
   }

   public String getType()
   {
      return type;
   }

   public void setType( String type )
   {
      this.type = type;
   }

   @Column( columnDefinition = "blob" )
   @Lob
   public byte[] getData()
   {
      return data;
   }

   public void setData( byte[] data )
   {
      // Null input leaves data null; otherwise the caller's array is kept without copying, so
      // later edits to that array change this property.
      this.data = null;
      if ( data != null )
         this.data = data;
   }

   /**
    * Transient keeps the derived value out of the mapping, so only name, type and data are
    * persisted.
    */
   @Transient
   public Object getValue()
   {
      try
      {
         // Deserializes on every call; any failure is logged and turns into null, so a stored null
         // and a failed read look the same to callers.
         return ClassMappingSerializer.deserialize( data );
      }
      catch ( Exception e )
      {
         LOG.error( "", e );
         return null;
      }
   }

   public void setValue( Object object )
   {
      try
      {
         data = ClassMappingSerializer.serialize( object );
      }
      catch ( Exception e )
      {
         LOG.error( "", e );
         this.data = null;
      }
   }

   @Override
   public String toString()
   {
      try
      {
         // getValue already catches its own errors and null prints as "<null>"; this catch covers
         // exceptions thrown by the value's own toString.
         Object object = getValue();
         return object == null ? "<null>" : object.toString();
      }
      catch ( Exception e )
      {
         LOG.error( "property name '" + name + "'", e );
         return "<null>";
      }
   }
}
