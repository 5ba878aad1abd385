/*
 * Declares a view contract for showing a title, hint and message; hints and messages are set from
 * a resource id, optionally with format arguments, or as text, each flagged as important or not.
 */
package com.htc.lockscreen.keyguard;

public abstract interface SecurityMessageDisplay
{

  public abstract CharSequence getHint();

  public abstract CharSequence getTitle();

  public abstract void setHint(int resId, boolean important);

  public abstract void setHint(int resId, boolean important, Object... formatArgs);

  public abstract void setHint(CharSequence hint, boolean important);

  public abstract void setMessage(int resId, boolean important);

  public abstract void setMessage(int resId, boolean important, Object... formatArgs);

  public abstract void setMessage(CharSequence message, boolean important);

  public abstract void setTimeout(int timeoutMs);
}
