// Stand-in for the Facebook SDK's friend picker: lists the friends the stand-in holds (none unless a caller adds some) and a Done button.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class FriendPickerFragment extends PickerFragment<GraphUser>
{
  // The user's friends as the stand-in server knows them
  public static final List<GraphUser> friends = new ArrayList<GraphUser>();

  private final List<GraphUser> shown = new ArrayList<GraphUser>();
  private boolean multiSelect = true;
  private ListView listView;
  private ArrayAdapter<GraphUser> adapter;

  public FriendPickerFragment()
  {
  }

  public FriendPickerFragment(Bundle args)
  {
    setArguments(args);
  }

  public void setMultiSelect(boolean multiSelect)
  {
    this.multiSelect = multiSelect;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    Context context = getActivity();

    LinearLayout layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.VERTICAL);

    listView = new ListView(context);
    listView.setChoiceMode(multiSelect ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
    // Plain Android list rows, where the SDK's picker draws its own rows with profile pictures.
    adapter = new ArrayAdapter<GraphUser>(context, multiSelect ? android.R.layout.simple_list_item_multiple_choice
        : android.R.layout.simple_list_item_single_choice, shown);
    listView.setAdapter(adapter);
    layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

    Button doneButton = new Button(context);
    doneButton.setText("Done");
    doneButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        if (onDoneButtonClickedListener != null) onDoneButtonClickedListener.onDoneButtonClicked(FriendPickerFragment.this);
      }
    });
    layout.addView(doneButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

    return layout;
  }

  // Loads the friends into the list; needs an open session
  public void loadData()
  {
    Session session = Session.getActiveSession();
    if (session == null || !session.isOpened())
    {
      if (onErrorListener != null) onErrorListener.onError(this, new FacebookException("Session is not open"));
      return;
    }

    shown.clear();
    shown.addAll(friends);
    if (adapter != null) adapter.notifyDataSetChanged();
  }

  // The friends checked in the list
  public List<GraphUser> getSelection()
  {
    List<GraphUser> selection = new ArrayList<GraphUser>();
    if (listView == null) return selection;

    SparseBooleanArray checked = listView.getCheckedItemPositions();
    for (int i = 0; i < shown.size(); i++)
    {
      if (checked.get(i)) selection.add(shown.get(i));
    }
    return selection;
  }
}
