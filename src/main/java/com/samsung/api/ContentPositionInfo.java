/*
 * Holds a renderer's playback position as strings: track duration, relative and absolute time, and
 * relative and absolute counters. Each time setter checks its argument with formatTime, and each
 * counter setter checks it with Integer.parseInt. A value that passes is stored unchanged;
 * otherwise a DMCAPIException with INVALIDPARAM is thrown, so stored values always stay parseable.
 * getRelTimeInt converts the stored relative time to seconds with the same parser.
 */
package com.samsung.api;

public class ContentPositionInfo
{
	/**
	 * Single-token values accepted by formatTime as zero seconds; any other single token is
	 * rejected.
	 */
	private static final String END_OF_MEDIA = "END_OF_MEDIA";
	private static final String NOT_IMPLEMENTED = "NOT_IMPLEMENTED";
	private String mTrackDuration;
	private String mRelTime;
	private String mAbsTime;
	private String mRelCount;
	private String mAbsCount;

	public ContentPositionInfo()
	{
		mTrackDuration = "00:00:00";
		mRelTime = "00:00:00";
		mAbsTime = "00:00:00";
		mRelCount = "0";
		mAbsCount = "0";
	}

	/**
	 * Returns whole seconds, or -1 for null, empty, non-numeric or out-of-range input. A
	 * fractional part is cut off first, so "01:02:03.5" becomes 1*3600+2*60+3 = 3723. Two tokens
	 * are read as minutes and seconds, so "5:07" gives 307. With more than three tokens, only the
	 * first three count.
	 */
	private int formatTime(String strValue)
	{
		int h, m, s;
		h = 0;
		m = s = -1;
		int len;
		String[] token;
		int i;

		if (strValue == null)
			return -1;

		len = strValue.length();

		if (len <= 0)
		{
			return -1;
		}

		try
		{
			/* Check for fraction, take only integer part if exists */
			if ((i = strValue.indexOf(".")) != -1)
			{
				strValue = strValue.substring(0, i);
			}

			token = strValue.split(":");
			len = token.length;
			if (len > 2)
			{
				h = Integer.parseInt(token[0]);
				m = Integer.parseInt(token[1]);
				s = Integer.parseInt(token[2]);
			}
			else if (len > 1)
			{
				m = Integer.parseInt(token[0]);
				s = Integer.parseInt(token[1]);
			}
			else
			{
				if ((strValue.equals(END_OF_MEDIA))
						|| (strValue.equals(NOT_IMPLEMENTED)))
					return 0;
				else
					return -1;
			}

			// Minutes and seconds must lie in 0..60 inclusive; hours have no upper bound.
			if (h >= 0 && m >= 0 && m <= 60 && s >= 0 && s <= 60)
			{
				return h * 60 * 60 + m * 60 + s;
			}
			else
			{
				return -1;
			}
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}

	public String getAbsCount()
	{
		return mAbsCount;
	}

	public String getAbsTime()
	{
		return mAbsTime;
	}

	public String getRelCount()
	{
		return mRelCount;
	}

	public String getRelTime()
	{
		return mRelTime;
	}

	/**
	 * The constructor's "00:00:00" gives 0, and END_OF_MEDIA or NOT_IMPLEMENTED also give 0.
	 */
	public int getRelTimeInt()
	{
    		int sec = 0;
		
		sec = formatTime(mRelTime);

		return sec;
	}

	public String getTrackDuration()
	{
		return mTrackDuration;
	}

	/**
	 * The value is only parsed to validate it; a null or non-integer count is rejected and the old
	 * count is kept.
	 */
	public void setAbsCount(String count) throws DMCAPIException
	{
		try
		{
			Integer.parseInt(count);
			mAbsCount = count;
		}
		catch (Exception e)
		{
			throw new DMCAPIException(DLNAErrorCode.INVALIDPARAM);
		}
	}

	public void setAbsTime(String time) throws DMCAPIException
	{
		int ret = formatTime(time);
		if (ret == -1)
		{
			throw new DMCAPIException(DLNAErrorCode.INVALIDPARAM);
		}
		else
		{
			mAbsTime = time;
		}
	}

	public void setRelCount(String count) throws DMCAPIException
	{
		try
		{
			Integer.parseInt(count);
			mRelCount = count;
		}
		catch (Exception e)
		{
			throw new DMCAPIException(DLNAErrorCode.INVALIDPARAM);
		}
	}

	public void setRelTime(String time) throws DMCAPIException
	{
		int ret = formatTime(time);
		if (ret == -1)
		{
			throw new DMCAPIException(DLNAErrorCode.INVALIDPARAM);
		}
		else
		{
			mRelTime = time;
		}
	}

	public void setTrackDuration(String duration) throws DMCAPIException
	{
		int ret = formatTime(duration);
		if (ret == -1)
		{
			throw new DMCAPIException(DLNAErrorCode.INVALIDPARAM);
		}
		else
		{
			mTrackDuration = duration;
		}
	}
}
