/*
 * JavaFX event reporting which breadcrumb entry the user picked. HOME_SELECTED and
 * ELEMENT_SELECTED are both registered as subtypes of Event.ANY, and each event carries the chosen
 * element for handlers to read through getElement.
 */
package de._3m5.ravensburger.tiptoi.view.event;

import de._3m5.ravensburger.tiptoi.model.BreadcrumbElement;

import javafx.event.Event;
import javafx.event.EventType;

/**
 * Custom event sent when an element of the breadcrumb was selected by the user.
 * 
 *
 */
public class BreadcrumbSelectorEvent extends Event {

  public static final EventType<BreadcrumbSelectorEvent> HOME_SELECTED =
      new EventType<BreadcrumbSelectorEvent>(ANY, "HOME_SELECTED");

  public static final EventType<BreadcrumbSelectorEvent> ELEMENT_SELECTED =
      new EventType<BreadcrumbSelectorEvent>(ANY, "ELEMENT_SELECTED");

  /**
   * Stored exactly as passed for either event type; the constructor does no null check.
   */
  private final BreadcrumbElement element;

  public BreadcrumbSelectorEvent(
      EventType<BreadcrumbSelectorEvent> eventType,
      BreadcrumbElement element) {
    super(eventType);
    this.element = element;
  }

  public BreadcrumbElement getElement() {
    return element;
  }

}
