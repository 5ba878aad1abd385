/*
 * Holds one log entry as an immutable Wire protocol-buffer message: an app id, a category, a
 * timestamp, text data and a binary attachment. Instances come from the public constructor or from
 * Builder, whose chained setters fill public fields that build passes to the private constructor.
 * A Builder made from an existing payload copies its fields, so an altered copy can be built.
 * equals and hashCode cover all five fields, and the hash is cached once it is non-zero.
 */
package com.htc.xps.pomelo.log;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class LogPayload extends Message
{
  /**
   * Declared defaults for absent fields; the constructors store values as given, so a field never
   * set stays null rather than taking these.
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
   * Tags 1, 2, 3, 11 and 12 identify the fields in encoded bytes, so changing one makes data
   * already encoded decode into the wrong field.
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
  
  public boolean equals(Object other)
  {
    boolean isOK;
    if (other == this)
    {
      isOK = true;
    }
    else
    {
      if ((other instanceof LogPayload))
      {
        LogPayload otherPayload = (LogPayload)other;
        // Message's two-argument equals helper accepts nulls, so payloads whose fields are null in
        // the same places can still compare equal.
        if ((equals(app_id, otherPayload.app_id)) && (equals(category, otherPayload.category)) && (equals(timestamp, otherPayload.timestamp)) && (equals(data, otherPayload.data)) && (equals(attachment, otherPayload.attachment)))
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
    // hashCode is the inherited cache, where 0 means not yet computed. Each field folds in as h =
    // h * 37 + fieldHash, with null counting as 0. A payload with every field null therefore
    // hashes to 0 and is recomputed on each call.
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
      rc_ = result + rc_ * 37;
      if (timestamp != null) {
        result = timestamp.hashCode();
      } else {
        result = 0;
      }
      rc_ = result + rc_ * 37;
      if (data != null) {
        result = data.hashCode();
      } else {
        result = 0;
      }
      rc_ = result + rc_ * 37;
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
    
    public Builder(LogPayload payload)
    {
      super(payload);
      // A null payload leaves every field null, the same as the no-argument constructor.
      if (payload != null)
      {
        app_id = payload.app_id;
        category = payload.category;
        timestamp = payload.timestamp;
        data = payload.data;
        attachment = payload.attachment;
      }
    }
    
    public Builder app_id(String value)
    {
      app_id = value;
      return this;
    }
    
    public Builder attachment(ByteString value)
    {
      attachment = value;
      return this;
    }
    
    public LogPayload build()
    {
      // No field is checked, so any field left unset stays null in the built message.
      return new LogPayload(this);
    }
    
    public Builder category(String value)
    {
      category = value;
      return this;
    }
    
    public Builder data(String value)
    {
      data = value;
      return this;
    }
    
    public Builder timestamp(Long value)
    {
      timestamp = value;
      return this;
    }
  }
}
