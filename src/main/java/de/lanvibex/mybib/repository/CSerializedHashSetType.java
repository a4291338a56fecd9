/*
 * Serialized-BLOB user type that declares HashSet as its mapped Java type.
 */
package de.lanvibex.mybib.repository;

import java.util.ArrayList;
import java.util.HashSet;

public class CSerializedHashSetType extends CSerializedUserType<ArrayList>
{
   @Override
   @SuppressWarnings("unchecked")
   public Class returnedClass()
   {
      return HashSet.class;
   }
}
