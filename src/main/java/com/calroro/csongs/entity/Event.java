/*
 * Wraps a success flag, a message and a list of event details, all exposed through getters only.
 */
package com.calroro.csongs.entity;

import java.util.ArrayList;

public class Event
{
    boolean success;
    String message;
    ArrayList<EventDetail> body;

    public boolean isSuccess()
    {
        return success;
    }

    public String getMessage()
    {
        return message;
    }

    public ArrayList<EventDetail> getBody()
    {
        return body;
    }
}
