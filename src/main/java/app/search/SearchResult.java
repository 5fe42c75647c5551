package app.search;

import app.lists.ItemList;

public final class SearchResult {

  public final ItemList results;

  /**
   * The query is accepted but not stored; only the results are kept.
   */
  public SearchResult(String query, ItemList results) {
    this.results = results;
  }
}
