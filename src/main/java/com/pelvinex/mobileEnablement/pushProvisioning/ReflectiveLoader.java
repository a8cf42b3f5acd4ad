package com.pelvinex.mobileEnablement.pushProvisioning;

// The hidden-string loader under the name that this package's code uses; see displayCard.reflect.ReflectionCache.
public class ReflectiveLoader extends com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
{
}
