/*
 * Holds a result made of an untyped data object, an exist string, a message and a success flag
 * that starts false. Each is reached through getters named without the trailing underscore.
 */
package com.privetor.data;

public class GetFavoriteResultBean
{
	private Object data_;
	private String exist;
	private String message_;
	private boolean success_ = false;

	public Object getData()
	{
		return data_;
	}

	public String getExist() {
		return exist;
	}

	public String getMessage()
	{
		return message_;
	}

	public boolean isSuccess()
	{
		return success_;
	}

	public void setData(Object data_)
	{
		this.data_ = data_;
	}

	public void setExist(String exist) {
		this.exist = exist;
	}

	public void setMessage(String message_)
	{
		this.message_ = message_;
	}

	public void setSuccess(boolean success_)
	{
		this.success_ = success_;
	}
}
