/*
 * Hibernate user type that stores a list of Property objects in one BLOB column, serialized and
 * read back through ClassMappingSerializer. Values other than null or a List are refused with
 * UnsupportedOperationException when copied or written.
 */
package de.lanvibex.mybib.repository;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.usertype.UserType;

import de.lanvibex.mybib.util.ClassMappingSerializer;

public class CPropertyType implements UserType
{
   @Override
   public Object assemble( Serializable cached, Object owner ) throws HibernateException
   {
      // The cached form is returned unchanged, with no conversion.
      return cached;
   }

   @Override
   public Object deepCopy( Object value ) throws HibernateException
   {
      if ( value == null )
         return null;

      if ( value instanceof List )
      {
         // Each Property is rebuilt from its type and name plus a cloned data array, so the
         // snapshot Hibernate keeps does not change when the entity's byte arrays are edited in
         // place.
         List<Property> copy = new ArrayList<Property>();

         for ( Property p : (List<Property>) value )
         {
            Property pCopy = new Property();
            pCopy.setType( p.getType() );
            pCopy.setName( p.getName() );
            pCopy.setData( Arrays.copyOf( p.getData(), p.getData().length ) );
            copy.add( pCopy );
         }
         return copy;
      }
      else
         throw new UnsupportedOperationException( "can't convert " + value.getClass() );
   }

   @Override
   public Serializable disassemble( Object value ) throws HibernateException
   {
      if ( value instanceof Date )
      {
         return new Property();
      }
      else
         throw new UnsupportedOperationException( "can't convert " + value.getClass() );
   }

   @Override
   public boolean equals( Object x, Object y ) throws HibernateException
   {
      // Two nulls count as equal; otherwise the first value's equals decides, and a null x with a
      // non-null y is unequal.
      return x == y || ( x != null && x.equals( y ) );
   }

   @Override
   public int hashCode( Object x ) throws HibernateException
   {
      // Expects a non-null value.
      return x.hashCode();
   }

   @Override
   public boolean isMutable()
   {
      // Being mutable, the list is snapshotted with deepCopy and compared with equals to detect
      // changes.
      return true;
   }

   @Override
   public Object replace( Object original, Object target, Object owner ) throws HibernateException
   {
      // The incoming value itself is returned, so after a merge the target entity shares the same
      // list instance.
      return original;
   }

   @SuppressWarnings( "unchecked" )
   @Override
   public Class returnedClass()
   {
      // Declares ArrayList as the Java type mapped to the BLOB column.
      return ArrayList.class;
   }

   @Override
   public int[] sqlTypes()
   {
      return new int[] { Types.BLOB };
   }

   @Override
   public Object nullSafeGet( ResultSet rs, String[] names, SessionImplementor session, Object owner )
         throws HibernateException, SQLException
   {
      // Only the first column name is read, matching the single BLOB in sqlTypes; SQL NULL maps to
      // null.
      final Blob blob = rs.getBlob( names[0] );
      if ( blob == null )
         return null;
      try
      {
         // I/O and class-loading failures during deserialization are rethrown as
         // HibernateException.
         return ClassMappingSerializer.deserialize( blob.getBinaryStream() );
      }
      catch ( IOException e )
      {
         throw new HibernateException( e );
      }
      catch ( ClassNotFoundException e )
      {
         throw new HibernateException( e );
      }
   }

   @Override
   public void nullSafeSet( PreparedStatement st, Object value, int index, SessionImplementor session )
         throws HibernateException, SQLException
   {
      if ( value == null )
      {
         // Null is written as a typed SQL NULL, which nullSafeGet reads back as null.
         st.setNull( index, Types.BLOB );
         return;
      }
      else if ( value instanceof List )
      {
         try
         {
            // The whole list is serialized into memory and handed to the driver as a stream.
            st.setBlob( index, new ByteArrayInputStream( ClassMappingSerializer.serialize( value ) ) );
         }
         catch ( IOException e )
         {
            throw new HibernateException( e );
         }
      }
      else
         throw new UnsupportedOperationException( "can't convert " + value.getClass() );
   }
}
