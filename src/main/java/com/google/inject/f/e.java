package com.google.inject.f;

import com.google.inject.Provider;
import com.google.inject.b.cv;
import com.google.inject.b.cx;
import com.google.inject.b.cy;
import com.google.inject.b.cz;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;

public final class e {

	/**
	 * Wraps componentType in cx; there is no check on the argument here.
	 */
	public static GenericArrayType a(Type componentType) {
		return new cx(componentType);
	}
	
	public static ParameterizedType a(Type ownerType,
            Type rawType, Type... typeArguments) {
		return new cy(ownerType, rawType, typeArguments);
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
		return new cz(new Type[] { bound }, cv.a);
	}

	public static WildcardType c(Type bound) {
		return new cz(new Type[] { Object.class}, new Type[] { bound });
	}
	
	/**
	 * Builds the type Provider<providedType> with no owner type.
	 */
	public static ParameterizedType d(Type providedType) {
		return a(Provider.class, new Type[] { providedType });
	}
}
