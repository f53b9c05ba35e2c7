/*
 * Holds a lineup entry's id, name and image path, readable through getters.
 */
package com.calroro.csongs.entity;

public class EventLineup
{
    String _id;

    public String getLineupImagePath()
    {
        return lineupImagePath;
    }

    String lineupImagePath;

    public String getName()
    {
        return name;
    }

    String name;

}
