package de._3m5.ravensburger.tiptoi.view.event;

import de._3m5.ravensburger.tiptoi.view.component.Tile;

import javafx.event.Event;
import javafx.event.EventType;

/**
 * Custom event send when a tile was selected by the user.
 * 
 *
 */
public class TileSelectorEvent extends Event {

  public static final EventType<TileSelectorEvent> TILE_SELECTED =
      new EventType<TileSelectorEvent>(ANY, "TILE_SELECTED");

  private final Tile tile;

  public TileSelectorEvent(Tile tile) {
    super(TILE_SELECTED);
    this.tile = tile;
  }

  public Tile getTile() {
    return tile;
  }

}
