package com.htc.lockscreen.keyguard;

public abstract interface SecurityMessageDisplay
{

  public abstract CharSequence getHint();

  public abstract CharSequence getTitle();

  public abstract void setHint(int arg1, boolean arg2);

  public abstract void setHint(int arg1, boolean arg2, Object... arg3);

  public abstract void setHint(CharSequence arg1, boolean arg2);

  public abstract void setMessage(int arg1, boolean arg2);

  public abstract void setMessage(int arg1, boolean arg2, Object... arg3);

  public abstract void setMessage(CharSequence arg1, boolean arg2);

  public abstract void setTimeout(int arg1);
}
