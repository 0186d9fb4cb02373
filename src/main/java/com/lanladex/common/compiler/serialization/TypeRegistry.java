/*
 * Creates serial objects from type numbers through factories registered per block of 1000 numbers;
 * create picks the factory by division and fails on a missing slot, factory or result.
 */
package com.lanladex.common.compiler.serialization;

import com.lanladex.common.exception.ApplicationRuntimeException;

public abstract class TypeRegistry
{
   private static TypeRegistry factories[] = new TypeRegistry[21];
   
   public synchronized static void register(TypeRegistry restorer, short typeNumber)
   {
      // Registering again for the same thousand replaces the earlier factory.
      factories[typeNumber / 1000] = restorer;
   }

   public static SerialObject create(short typeNumber)
   {
      // Division truncates toward zero: type 2500 uses slot 2, type -500 slot 0.
      int packageNumber = typeNumber / 1000;
      if ((packageNumber < 0) || (packageNumber>=factories.length))
      {
         throw new ApplicationRuntimeException("No factory found for type " + typeNumber);
      }
      TypeRegistry factory = factories[packageNumber];
      if (factory == null)
      {
         throw new ApplicationRuntimeException("No factory found for type " + typeNumber);
      }
         
      SerialObject ret = factory.createType(typeNumber);
      if (ret == null)
      {
         throw new ApplicationRuntimeException("factory could not create type number " + typeNumber);
      }
      return ret;
   }

   protected abstract SerialObject createType(short typeNumber);
}
