/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.ibm.utilities.collections.stl;

public class Binder
{

}
