package com.htc.xps.pomelo.log;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

/**
 * Wire protobuf message for one log entry. Its fields are final, so changing an entry means
 * building a new instance through Builder.
 */
public final class LogPayload extends Message
{
  /**
   * Defaults for fields left null: empty strings, timestamp 0 and an empty attachment.
   */
  public static final ByteString DEFAULT_ATTACHMENT;
  public static final String DEFAULT_APP_ID = "";
  public static final String DEFAULT_CATEGORY = "";
  public static final String DEFAULT_DATA = "";
  public static final Long DEFAULT_TIMESTAMP;
  
  static 
  {
    DEFAULT_TIMESTAMP = Long.valueOf(0L);
    DEFAULT_ATTACHMENT = ByteString.EMPTY;
  }
  
  /**
   * Tag numbers define the encoded form. Changing one breaks decoding of data written with the old
   * tag.
   */
  @ProtoField(tag=1, type=Message.Datatype.STRING)
  public final String app_id;
  
  @ProtoField(tag=12, type=Message.Datatype.BYTES)
  public final ByteString attachment;
  
  @ProtoField(tag=2, type=Message.Datatype.STRING)
  public final String category;
  
  @ProtoField(tag=11, type=Message.Datatype.STRING)
  public final String data;
  
  @ProtoField(tag=3, type=Message.Datatype.INT64)
  public final Long timestamp;
  
  private LogPayload(Builder builder)
  {
    this(builder.app_id, builder.category, builder.timestamp, builder.data, builder.attachment);
    setBuilder(builder);
  }
  
  public LogPayload(String app_id, String category, Long timestamp, String data, ByteString attachment)
  {
    this.app_id = app_id;
    this.category = category;
    this.timestamp = timestamp;
    this.data = data;
    this.attachment = attachment;
  }
  
  public boolean equals(Object param)
  {
    boolean isOK;
    if (param == this)
    {
      isOK = true;
    }
    else
    {
      if ((param instanceof LogPayload))
      {
        LogPayload pktData = (LogPayload)param;
        // All five fields are compared with null-aware equality, so two null fields count as
        // equal.
        if ((equals(app_id, pktData.app_id)) && (equals(category, pktData.category)) && (equals(timestamp, pktData.timestamp)) && (equals(data, pktData.data)) && (equals(attachment, pktData.attachment)))
        {
          isOK = true;
          return isOK;
        }
      }
      isOK = false;
    }
    return isOK;
  }
  
  public int hashCode()
  {
    // The hash is cached in the inherited hashCode field, where 0 means not yet computed. A
    // payload whose hash really is 0 is recomputed on every call. The fields are final, so the
    // cache never goes stale.
    int rc = hashCode;
    if (rc == 0)
    {
      int result;
      if (app_id != null) {
        result = app_id.hashCode();
      } else {
        result = 0;
      }
      int rc_ = result;
      if (category != null) {
        result = category.hashCode();
      } else {
        result = 0;
      }
      // Each step is previous * 37 + next field hash, with null counting as 0. For example, app_id
      // hash 1 and category hash 2 give 1 * 37 + 2 = 39.
      int rc2 = result + rc_ * 37;
      rc_ = rc2;
      if (timestamp != null) {
        result = timestamp.hashCode();
      } else {
        result = 0;
      }
      int rc3 = result + rc_ * 37;
      rc_ = rc3;
      if (data != null) {
        result = data.hashCode();
      } else {
        result = 0;
      }
      int rc4 = result + rc_ * 37;
      rc_ = rc4;
      if (attachment != null) {
        result = attachment.hashCode();
      } else {
        result = 0;
      }
      rc = result + rc_ * 37;
      hashCode = rc;
    }
    return rc;
  }
  
  public static final class Builder
    extends Message.Builder<LogPayload>
  {
    public String app_id;
    public ByteString attachment;
    public String category;
    public String data;
    public Long timestamp;
    
    public Builder() {}
    
    /**
     * A null payload is accepted and leaves every field null.
     */
    public Builder(LogPayload payload)
    {
      super(payload);
      if (payload != null)
      {
        app_id = payload.app_id;
        category = payload.category;
        timestamp = payload.timestamp;
        data = payload.data;
        attachment = payload.attachment;
      }
    }
    
    public Builder app_id(String code)
    {
      app_id = code;
      return this;
    }
    
    public Builder attachment(ByteString code)
    {
      attachment = code;
      return this;
    }
    
    public LogPayload build()
    {
      return new LogPayload(this);
    }
    
    public Builder category(String code)
    {
      category = code;
      return this;
    }
    
    public Builder data(String code)
    {
      data = code;
      return this;
    }
    
    public Builder timestamp(Long code)
    {
      timestamp = code;
      return this;
    }
  }
}
