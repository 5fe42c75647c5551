/*
 * An untyped single-method function from one object to another.
 */
package app.util;

public interface Transformer 
{
	Object apply(Object input);
	
}
