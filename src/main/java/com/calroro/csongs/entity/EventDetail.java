/*
 * Holds one event's title, descriptions, promo text, terms, image paths, partners and lineup, plus
 * its id and timestamps. The fields are package-private strings or lists with getters only. They
 * stay null unless assigned from inside this package or by reflection.
 */
package com.calroro.csongs.entity;

import java.util.ArrayList;

public class EventDetail
{
    String _id;

    public String get_id()
    {
        return _id;
    }

    /**
     * Held as text, like createdAt; this class does not parse it.
     */
    String updatedAt;

    public String getUpdatedAt()
    {
        return updatedAt;
    }

    String createdAt;

    public String getCreatedAt()
    {
        return createdAt;
    }

    String eventTitle;

    public String getEventTitle()
    {
        return eventTitle;
    }

    String eventStartDateTime;

    /**
     * Returned as raw text; no date parsing or time-zone handling happens here.
     */
    public String getEventStartDateTime()
    {
        return eventStartDateTime;
    }

    String eventShortDescription;

    public String getEventShortDescription()
    {
        return eventShortDescription;
    }

    String eventLongDescription;

    public String getEventLongDescription()
    {
        return eventLongDescription;
    }

    String eventPromoCodeMessage;

    public String getEventPromoCodeMessage()
    {
        return eventPromoCodeMessage;
    }

    String statusBit;

    String termAndConditions;

    public String getTermAndConditions()
    {
        return termAndConditions;
    }

    String __v;

    public String get__v()
    {
        return __v;
    }

    String eventCoverImagePath;

    public String getEventCoverImagePath()
    {
        return eventCoverImagePath;
    }

    String eventCountdownBackgroundImagePath;

    public String getEventCountdownBackgroundImagePath()
    {
        return eventCountdownBackgroundImagePath;
    }

    String partnerBackgroundImagePath;

    public String getPartnerBackgroundImagePath()
    {
        return partnerBackgroundImagePath;
    }

    ArrayList<EventPartner> partners;

    public ArrayList<EventPartner> getPartners()
    {
        return partners;
    }

    ArrayList<EventLineup> lineup;

    public ArrayList<EventLineup> getLineup()
    {
        return lineup;
    }
}
