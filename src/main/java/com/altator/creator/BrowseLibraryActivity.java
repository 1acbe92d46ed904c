/*
 * Shows a grid of 150 library entries of one kind and returns the tapped entry's drawable id to
 * the caller. The kind comes from the integer extra isLayerSelection: 2 builds top entries, 1
 * layer entries, and 0 background entries. Mode 0 is also what results when that key or the whole
 * extras bundle is absent. A tap goes through finishWithResult, which sets the activity result and
 * finishes.
 */
package com.altator.creator;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.altator.creator.adapter.LibraryGridAdapter;
import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;

public class BrowseLibraryActivity extends androidx.appcompat.app.AppCompatActivity  {

  private boolean hasSelectionExtra;
  private int selectionMode;
  private LibraryGridAdapter libraryAdapter;

  ArrayList<SearchResult> searchResults;

  @BindView(R.id.grid_view)
  GridViewWithHeaderAndFooter gridView;

  public BrowseLibraryActivity() {
    searchResults = new ArrayList<>();
  }

  /**
   * A zero drawable id is reported as CreateThemeFragment.noLayerResultCode with no extras. Any
   * other id, say 37, comes back as RESULT_OK with selectedLayerId = 37.
   */
  private void finishWithResult(SearchResult result) {
    if(result.getThumbDrawableId() == 0) {
      Intent returnIntent = new Intent();
      setResult(CreateThemeFragment.noLayerResultCode, returnIntent);
    } else {
      Intent returnIntent = new Intent();
      returnIntent.putExtra("selectedLayerId", result.getThumbDrawableId());
      setResult(RESULT_OK, returnIntent);
    }
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_browse_library);
    ButterKnife.bind(this);

    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      selectionMode = extras.getInt("isLayerSelection");
      // Set whenever an extras bundle arrives, even one without isLayerSelection, and handed to
      // the adapter.
      hasSelectionExtra =  true;
    }

    if(selectionMode == 2){
      for(int i = 0; i<150; i++){
        searchResults.add(new SearchResult("top", "", i, false, false, 0));
      }
      libraryAdapter = new LibraryGridAdapter(this, R.layout.item_grid_library, hasSelectionExtra, searchResults, 2);
    } else if(selectionMode == 1){
      for(int i = 0; i<150; i++){
        searchResults.add(new SearchResult("layer", "", i, false, false, 0));
      }
      libraryAdapter = new LibraryGridAdapter(this, R.layout.item_grid_library, hasSelectionExtra, searchResults, 1);
    } else if(selectionMode == 0){
      for(int i = 0; i<150; i++){
        searchResults.add(new SearchResult("background", "", i, false, false, 0));
      }
      libraryAdapter = new LibraryGridAdapter(this, R.layout.item_grid_library, hasSelectionExtra, searchResults, 0);
    }

    // For a mode outside 0 to 2 no branch above runs, so no list is built and libraryAdapter is
    // still null here.
    gridView.setAdapter(libraryAdapter);

    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
        SearchResult result = (SearchResult) parent.getItemAtPosition(position);
        finishWithResult(result);
      }

    });
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

}
