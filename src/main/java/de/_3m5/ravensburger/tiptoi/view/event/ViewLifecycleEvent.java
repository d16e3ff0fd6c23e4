/*
 * JavaFX event for a view transition, typed ON_SHOW or ON_HIDE. It carries both the view being
 * left and the view being entered, so a single instance describes the whole switch for any
 * handler.
 */
package de._3m5.ravensburger.tiptoi.view.event;

import de._3m5.ravensburger.tiptoi.view.BaseView;

import javafx.event.Event;
import javafx.event.EventType;

public class ViewLifecycleEvent extends Event {

  public static final EventType<ViewLifecycleEvent> ON_SHOW =
      new EventType<ViewLifecycleEvent>(ANY, "ON_SHOW");
  public static final EventType<ViewLifecycleEvent> ON_HIDE =
      new EventType<ViewLifecycleEvent>(ANY, "ON_HIDE");

  /**
   * Both view references are stored as given without null checks, so handlers cannot assume either
   * one is present.
   */
  private final BaseView prevView;
  private final BaseView nextView;

  public ViewLifecycleEvent(EventType<ViewLifecycleEvent> eventType, BaseView prevView,
      BaseView nextView) {
    super(eventType);
    this.prevView = prevView;
    this.nextView = nextView;
  }

  /**
   * @return prevView
   */
  public BaseView getPrevView() {
    return prevView;
  }

  /**
   * @return nextView
   */
  public BaseView getNextView() {
    return nextView;
  }

}
