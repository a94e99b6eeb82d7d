package com.rsa.csd.dao.hibernate.domain;

import com.rsa.csd.api.event.notification.NotificationReason;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.GenericGenerator;

/**
 * POJO for table EVENT_NOTIFICATION: a case-management notification about one logged event,
 * queued (queue "CM") for the case management. The named query GetNewNotification of EventLog
 * joins it to EVENT_LOG on eventId and shortDate.
 */
@Entity
@Table(name = "EVENT_NOTIFICATION")
public class EventNotification extends EqualsObjectHelper implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A 32-character hexadecimal string from Hibernate's "uuid" generator.
     */
    @Id
    @Column(name = "NOTIFICATION_ID")
    @GeneratedValue(generator = "system-uuid")
    @GenericGenerator(name = "system-uuid", strategy = "uuid")
    private String notificationId;

    /**
     * Required, since a notification without its event id cannot be joined to EVENT_LOG.
     */
    @Column(name = "EVENT_ID", nullable = false)
    private String eventId;

    /**
     * Stored as the constant's name, so renaming a NotificationReason constant breaks existing
     * rows, while reordering the constants does not.
     */
    @Column(name = "NOTIFICATION_REASON")
    @Enumerated(EnumType.STRING)
    private NotificationReason notificationReason;

    @Column(name = "NOTIFICATION_QUEUE")
    private String notificationQueue;

    @Column(name = "NOTIFICATION_DATE")
    @Temporal(TemporalType.TIMESTAMP)
    private Date notificationDate;

    /**
     * The event date as DateTimeUtils.toShortDateString gives it, the same text as
     * EVENT_LOG.SHORT_DATE.
     */
    @Column(name = "SHORT_DATE")
    private String shortDate;

    /**
     * Only setters exist; the notification is written, not read back, through this class.
     */
    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setNotificationReason(NotificationReason notificationReason) {
        this.notificationReason = notificationReason;
    }

    public void setNotificationQueue(String notificationQueue) {
        this.notificationQueue = notificationQueue;
    }

    public void setNotificationDate(Date notificationDate) {
        this.notificationDate = notificationDate;
    }

    /**
     * Must come from the same event date as the log row, or GetNewNotification finds no match.
     */
    public void setShortDate(String shortDate) {
        this.shortDate = shortDate;
    }
}
