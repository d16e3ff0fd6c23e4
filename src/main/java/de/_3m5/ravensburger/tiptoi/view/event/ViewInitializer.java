package de._3m5.ravensburger.tiptoi.view.event;

import de._3m5.ravensburger.tiptoi.view.BaseView;

/**
 * Functional interface to initialize a view
 *
 */
@FunctionalInterface
public interface ViewInitializer {

  /**
   * Initializes the view
   * 
   * @param view to initialize
   */
  void initialize(BaseView view);

}
