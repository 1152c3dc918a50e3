/*
 * Numbers each commons-lang enum constant from zero by reading the class's registered list size
 * once the constant is built.
 */
package com.oblano.common.enumeration;

import org.apache.commons.lang.enums.Enum;

public abstract class AbstractIndexedEnum extends Enum
{
	public AbstractIndexedEnum(String i_name)
	{
		super(i_name);
	}

	public final int getIndex()
	{
		return index;
	}

	public final int index = Enum.getEnumList(getClass()).size() - 1;
}
