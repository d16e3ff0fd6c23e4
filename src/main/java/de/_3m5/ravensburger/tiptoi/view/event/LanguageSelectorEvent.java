package de._3m5.ravensburger.tiptoi.view.event;

import de._3m5.ravensburger.tiptoi.model.Language;

import javafx.event.Event;
import javafx.event.EventType;

/**
 * Custom event sent to indicate that the user selected a new language.
 * 
 *
 */
public class LanguageSelectorEvent extends Event {

  public static final EventType<LanguageSelectorEvent> LANGUAGE_SELECTED =
      new EventType<LanguageSelectorEvent>(ANY, "LANGUAGE_SELECTED");

  private final Language language;

  public LanguageSelectorEvent(Language language) {
    super(LANGUAGE_SELECTED);
    this.language = language;
  }

  public Language getLanguage() {
    return language;
  }

}
