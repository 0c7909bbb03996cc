package com.google.inject.f;

import com.google.inject.Provider;
import com.google.inject.internal.MoreTypes;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;

public final class e {

	/**
	 * Wraps componentType in MoreTypes.GenericArrayTypeImpl; there is no check on the argument here.
	 */
	public static GenericArrayType a(Type componentType) {
		return new MoreTypes.GenericArrayTypeImpl(componentType);
	}
	
	public static ParameterizedType a(Type ownerType,
            Type rawType, Type... typeArguments) {
		return new MoreTypes.ParameterizedTypeImpl(ownerType, rawType, typeArguments);
	}

	/**
	 * Shorthand for the three-argument form with a null owner type.
	 */
	public static ParameterizedType a(Type rawType, Type... typeArguments) {
		return a(null, rawType, typeArguments);
	}

	/**
	 * b and c differ only in which array receives bound; c puts Object.class in the first array.
	 */
	public static WildcardType b(Type bound) {
		return new MoreTypes.WildcardTypeImpl(new Type[] { bound }, MoreTypes.EMPTY_TYPE_ARRAY);
	}

	public static WildcardType c(Type bound) {
		return new MoreTypes.WildcardTypeImpl(new Type[] { Object.class}, new Type[] { bound });
	}
	
	/**
	 * Builds the type Provider<providedType> with no owner type.
	 */
	public static ParameterizedType d(Type providedType) {
		return a(Provider.class, new Type[] { providedType });
	}
}
