/*
 * Checked exception carrying a message and, through the package-private constructor, an optional
 * underlying cause.
 */
package com.lansavio.push;

class BadDecideObjectException extends Exception
{
	private static final long serialVersionUID = 4858739193395706341L;

	public BadDecideObjectException(String message)
	{
		super(message);
	}
	
	BadDecideObjectException(String message, Throwable cause)
	{
        super(message, cause);
    }

}
