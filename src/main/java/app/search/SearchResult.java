/*
 * Wraps the list of matches that a search load returns.
 */
package app.search;

import androidx.collection.ObjectList;

public final class SearchResult {

  public final ObjectList results;

  public SearchResult(String query, ObjectList results) {
    this.results = results;
  }
}
