/*
 * Models one call with its name, number, start time, CallType, device id and an HH:MM:SS duration
 * string. computeDuration measures the duration from the time markAnswered recorded to the end
 * time, and an entry that was never answered keeps 00:00:00. The seven-argument constructor
 * rebuilds a stored row and keeps its duration unless that is null. The five-argument constructor
 * starts at zero, and markAnswered and markEnded complete it. The formatted call time is fixed at
 * construction.
 */
package com.valtetro.voip;

import com.valtetro.voip.format.CallTimeFormatter;

import java.util.concurrent.TimeUnit;

/**
 * <h1>CallLog Model</h1>
 * <p>Model representing an individual call log entry.</p>
 * 
 *         <p>An unanswered incoming call is {@link CallType#missedCall} <br/>
 *         An incoming call that user answers is {@link CallType#receivedCall} <br/>
 *         An outgoing call is {@link CallType#dialledCall} <br/>
 * 
 */

public class CallLogEntry
{
    /**
     * 0 means the call was never answered.
     */
    private long receivedTime = 0;
    private long endTime = 0;
    private int rowId;
    private String name;
    private String number;
    private long callTime;
    private CallType type;
    private String duration;
    private String callTimeFormatted;
    private String deviceId;

    public CallLogEntry(final int _id, final String name, final String number, final long callTimestamp, final CallType type, final String time,
                        final String deviceId)
    {
        this.rowId = _id;
        this.name = name;
        this.number = number;
        this.callTime = callTimestamp;
        this.type = type;
        this.duration = time;
        this.deviceId = deviceId;
        // A null duration, as in getCallLog's date separators, is computed here, and with
        // receivedTime still 0 it becomes 00:00:00.
        if (time == null)
        {
            this.endTime = System.currentTimeMillis();
            computeDuration();
        }
        this.callTimeFormatted = CallTimeFormatter.format(callTimestamp, null);
    }

    /**
     * Constructor that sets the end time to the current time
     * 
     */
    public CallLogEntry(final String name, final String number, final long callTime, final CallType type, final String device)
    {
        this.name = name;
        this.number = number;
        this.callTime = callTime;
        this.type = type;
        this.endTime = System.currentTimeMillis();
        this.deviceId = device;
        computeDuration();
        this.callTimeFormatted = CallTimeFormatter.format(callTime, null);
    }

    private void computeDuration()
    {
        if (receivedTime != 0)
        {
            // Splits the elapsed milliseconds into hours, then minutes and seconds of the
            // remainder. For example, 3,725,000 ms gives 1 h, the 125,000 ms left gives 2 min, and
            // the 5,000 ms left gives 5 s, so the result is 01:02:05.
            long different = endTime - receivedTime;
            final long elapsedHours = TimeUnit.MILLISECONDS.toHours(different);
            different = different % (60 * 60 * 1000);
            final long elapsedMinutes = TimeUnit.MILLISECONDS.toMinutes(different);
            different = different % (60 * 1000);
            final long elapsedSeconds = TimeUnit.MILLISECONDS.toSeconds(different);
            // %02d pads each part to two digits, so 100 hours or more prints three digits.
            final String durationStr = String.format("%02d:%02d:%02d", elapsedHours, elapsedMinutes, elapsedSeconds);
            this.duration = durationStr;
        }
        else
        {
            duration = "00:00:00";
        }
    }

    public String getName()
    {
        return name;
    }

    public String getNumber()
    {
        return number;
    }

    public long getCallTime()
    {
        return callTime;
    }

    public CallType getType()
    {
        return type;
    }

    public String getDuration()
    {
        return duration;
    }

    public String getCallTimeFormatted()
    {
        return callTimeFormatted;
    }

    public String getDeviceId()
    {
        return deviceId;
    }

    /** Update the called received timestamp. This enables computation of the actual time duration of the call
     * @return
     */


    public long markAnswered()
    {
        // Only missedCall turns into receivedCall. A dialledCall keeps its type and only gains the
        // answer time.
        if (type.toString().equals(CallType.missedCall.toString()))
        {
            this.type = CallType.receivedCall;
        }
        this.receivedTime = System.currentTimeMillis();
        return receivedTime;
    }

    /** Update the timestamp of the end of the call.
     * @return
     */


    public long markEnded()
    {
        // Called without markAnswered, this leaves the duration at 00:00:00.
        this.endTime = System.currentTimeMillis();
        computeDuration();
        return endTime;
    }

    @Override
    public String toString()
    {
        return "CallModel{" +
               "_id=" + rowId +
               ", name='" + name + '\'' +
               ", number='" + number + '\'' +
               ", callTime='" + callTime + '\'' +
               ", callTimeFormatted='" + callTimeFormatted + '\'' +
               ", type='" + type + '\'' +
               ", duration='" + duration + '\'' +
               ", receivedTime=" + receivedTime +
               ", endTime=" + endTime +
               '}';
    }
}
