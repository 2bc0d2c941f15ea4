package com.valtetro.voip;

/**
 * Enum for the different categories of call logs
 */
public enum CallType
{
    /**
     * Declaration order is not stored, since the database uses explicit codes. date marks the
     * separator entries that getCallLog builds.
     */
    missedCall, receivedCall, dialledCall, date, missedCallUnseen;
}
