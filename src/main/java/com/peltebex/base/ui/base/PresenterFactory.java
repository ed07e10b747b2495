package com.peltebex.base.ui.base;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Creates the presenter named by the first concrete generic argument found up the superclass
 * chain, e.g. SignInActivity extends CountryBaseActivity&lt;SignInPresenter&gt; gives a new
 * SignInPresenter. Classes used raw get null.
 */
class PresenterFactory {

    static MvpPresenter create(Class<?> viewClass) {
        Class<?> cls = viewClass;
        while (cls != null && cls != Object.class) {
            Type type = cls.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                for (Type arg : ((ParameterizedType) type).getActualTypeArguments()) {
                    if (arg instanceof Class && MvpPresenter.class.isAssignableFrom((Class<?>) arg)) {
                        try {
                            return (MvpPresenter) ((Class<?>) arg).getDeclaredConstructor().newInstance();
                        } catch (Exception e) {
                            throw new RuntimeException("Cannot create presenter " + arg, e);
                        }
                    }
                }
            }
            cls = cls.getSuperclass();
        }
        return null;
    }
}
