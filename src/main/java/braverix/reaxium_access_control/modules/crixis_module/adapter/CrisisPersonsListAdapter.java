/*
 * Lists people in a crisis, choosing each row's layout from the person's action code and marking
 * the selected row. Binding fills the name, document, status and a grade label taken from the user
 * type and department. It then picks the row background and wires a click that reports the
 * position, stores it as selected and redraws every row. When a bottom listener is present,
 * binding the last row notifies it. refreshList swaps the list and clears the selection.
 */
package braverix.reaxium_access_control.modules.crixis_module.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.listeners.BottomReachedRecyclerView;
import braverix.reaxium_access_control.modules.admin.holder.UserHolder;
import braverix.reaxium_access_control.modules.admin.listeners.OnUserClickListener;
import braverix.reaxium_access_control.modules.crixis_module.constant.CrisisConstants;
import braverix.reaxium_access_control.modules.crixis_module.model.Person;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CrisisPersonsListAdapter extends RecyclerView.Adapter<UserHolder> {

    private Context mContext;
    private List<Person> mListOfUsers = new ArrayList<>();
    private BottomReachedRecyclerView bottomReachedRecyclerView;
    private Map<Long, Bitmap> photosInCache = new HashMap<>();
    private OnUserClickListener onUserClickListener;

    /*Integer to control the selected User*/
    private int selectedPosition = -1;


    public CrisisPersonsListAdapter(Context mContext, OnUserClickListener onUserClickListener, List<Person> listOfUsers) {
        this.mContext = mContext;
        this.onUserClickListener = onUserClickListener;
        // A null list keeps the empty default, so counting rows and looking up view types still
        // work with no data.
        this.mListOfUsers = listOfUsers != null ? listOfUsers : this.mListOfUsers;
    }

    @Override
    public UserHolder onCreateViewHolder(ViewGroup parent, int userStatus) {
        View view;
        // The view type is the person's action code from getItemViewType. Codes 2 and 5 share the
        // getting-down layout, and 0 or any code outside 1 to 5 uses the identification layout.
        switch (userStatus){
            case 1:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.passenger_item_getting_in, parent, false);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.passenger_item_getting_down, parent, false);
                break;
            case 3:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.passenger_item_aboard, parent, false);
                break;
            case 4:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.passenger_item_no_action, parent, false);
                break;
            case 5:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.passenger_item_getting_down, parent, false);
                break;
            default:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.crisis_identification_item, parent, false);
                break;
        }

        return new UserHolder(view);
    }

    @Override
    public void onBindViewHolder(UserHolder holder, final int actualPosition) {
        // A null person leaves the row's views and click handler as they were.
        Person mUser = mListOfUsers.get(actualPosition);
        if(mUser != null) {
            //Check if we are at last position...this is useful to start the pagination mechanism
            if (bottomReachedRecyclerView != null) {
                // For example, with 20 people, binding position 19 calls onBottomReached(19).
                if ((actualPosition == mListOfUsers.size()- 1)) {
                    bottomReachedRecyclerView.onBottomReached(actualPosition);
                }
            }

            /*Get the user basic information*/
            String fullName = mUser.getFirstName() + " " + mUser.getSecondName() + " " +mUser.getFirstLastName() + " " + mUser.getSecondLastName();
            // Joins all four name parts with single spaces, in the order first, second, first
            // last, second last.
            holder.userFullName.setText(fullName);
            holder.userIdNumber.setText(mUser.getDocumentId());
            holder.itemPersonStatus.setText(mUser.getPersonStatusName());

            //Setting the description according the type of user
            //User type 2: student, 3: contact, any other: employee
            if(mUser.getUserType() != null){
                // The grade label is set only when the person has a user type; with a null type
                // that view is not touched.
                if(mUser.getUserType().getUserTypeId() == CrisisConstants.STUDENT_TO_REUNIFICATION){
                    //Users of type student has a grade
                    if(mUser.getDepartment() != null && mUser.getDepartment().getDepartmentName() != null){
                        // The check ignores case, so a department named "Grade 5" is shown as is
                        // while "5" becomes "Grade 5"; with no department name the label reads
                        // just Grade.
                        if(mUser.getDepartment().getDepartmentName().toLowerCase().contains("grade")){
                            holder.grade.setText(mUser.getDepartment().getDepartmentName());
                        }else{
                            holder.grade.setText("Grade " + mUser.getDepartment().getDepartmentName());
                        }

                    }else{
                        holder.grade.setText("Grade");
                    }
                }else{
                    //Users other than students, it doesn't have a grade
                    if(mUser.getUserType().getUserTypeId() == CrisisConstants.CONTACT_TO_REUNIFICATION){
                        // Any type other than student or contact is labelled Employee.
                        holder.grade.setText("Contact");
                    }else{
                        holder.grade.setText("Employee");
                    }


                }
            }
            /*Set the color of the object selected*/
            if(selectedPosition == actualPosition){
                // Selection takes precedence over boarding state, so a selected row is highlight
                // blue even when the person is on board. Other on-board rows use the dark primary
                // color, and the rest use the rounded white drawable.
                holder.mUserInfoContainer.setBackgroundColor(mContext.getResources().getColor(R.color.material_blue_highlight));
            }else{
                if(mUser.isOnBoard()){
                    holder.mUserInfoContainer.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
                }else{
                    holder.mUserInfoContainer.setBackground(mContext.getResources().getDrawable(R.drawable.square_rounded_white));
                }
            }
            /*Set OnBindClickListener for the layout users list*/
            holder.mUserInfoContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onUserClickListener.onUserClicked(actualPosition);

                    /*Set the actual position to control the selected object*/
                    selectedPosition = actualPosition;
                    // Redraws every row so the previously selected row loses its highlight.
                    notifyDataSetChanged();
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return mListOfUsers.size();
    }

    /**
     * The value returned here arrives as the userStatus argument of onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        // An empty list yields type 0.
        return mListOfUsers != null && !mListOfUsers.isEmpty() ? mListOfUsers.get(position).getActionOnTheStop():0;
    }

    /* Replaces the list of users and clears the current selection*/
    public void refreshList(List<Person> userList){
        this.mListOfUsers = userList;
        // Resetting before the redraw means no row in the new list starts highlighted, since -1
        // never matches a position.
        restartSelectedPosition();
        notifyDataSetChanged();
    }

    /**
     * Can also be called from outside to drop the highlight. It does not redraw by itself, so the
     * caller must call notifyDataSetChanged afterward for the change to show.
     */
    public void restartSelectedPosition(){
        selectedPosition = -1;
    }

}
