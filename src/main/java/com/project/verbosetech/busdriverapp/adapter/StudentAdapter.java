/*
 * Shows one card per student in a RecyclerView and routes taps from each card. The adapter reads
 * the list it is given in place, so whoever owns that list must change it and then call a notify
 * method. Each holder binds a student's name, photo, class, address and main guardian. It also
 * binds a pick or drop button and an expandable list of extra guardians backed by
 * SubGuardianAdapter. Phone taps open the dialer directly. The pick or drop button shows a spinner
 * and passes the row position to the StudentClickListener, which makes the request.
 */
package com.project.verbosetech.busdriverapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.project.verbosetech.busdriverapp.R;
import com.project.verbosetech.busdriverapp.model.Guardian;
import com.project.verbosetech.busdriverapp.model.Student;
import com.project.verbosetech.busdriverapp.network.ApiUtils;
import com.project.verbosetech.busdriverapp.view.MyListView;

import java.util.ArrayList;

public class StudentAdapter extends RecyclerView.Adapter<StudentAdapter.MyHolder> {

    /**
     * Held by reference, not copied: the owner changes this list and then notifies the adapter,
     * and the positions passed to the listener index into it.
     */
    private ArrayList<Student> dataList;
    /**
     * Receives the row position when the pick or drop button is pressed; the adapter itself sends
     * no request.
     */
    private StudentClickListener studentClickListener;
    /**
     * Used for Glide image loads, colour and string lookups, and starting the dialer activity.
     */
    private Context context;

    public StudentAdapter(Context context, ArrayList<Student> dataList, StudentClickListener studentClickListener) {
        this.dataList = dataList;
        this.studentClickListener = studentClickListener;
        this.context = context;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new MyHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.student_bus_card, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder myHolder, int position) {
        myHolder.setData(dataList.get(position));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Implemented by the owner of the list; pos is the adapter position of the tapped row and has
     * already been checked against NO_POSITION.
     */
    public interface StudentClickListener {

        void onStudentClick(int pos);
    }

    /**
     * One holder listens for clicks on the whole card, on the main guardian's phone icon and on
     * the action button, and onClick tells them apart by view id.
     */
    public class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView name, father_name, studentAddress, father_contact, relation, class_section;
        private ImageView image;
        private Button studentAction;
        private MyListView subGuardians;
        private ProgressBar studentActionProgress;

        MyHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            class_section = itemView.findViewById(R.id.class_section);
            studentAddress = itemView.findViewById(R.id.studentAddress);
            father_name = itemView.findViewById(R.id.father_name);
            father_contact = itemView.findViewById(R.id.father_contact_no);
            relation = itemView.findViewById(R.id.relation);
            image = itemView.findViewById(R.id.image);
            subGuardians = itemView.findViewById(R.id.subGuardians);
            studentAction = itemView.findViewById(R.id.studentAction);
            studentActionProgress = itemView.findViewById(R.id.studentActionProgress);
            studentAction.setOnClickListener(this);
            itemView.findViewById(R.id.bus_card).setOnClickListener(this);
            itemView.findViewById(R.id.phone1).setOnClickListener(this);
        }

        /**
         * Rebinds every view from scratch, including the spinner and the sub-guardian list,
         * because holders are recycled and would otherwise keep the previous student's state.
         */
        public void setData(final Student student) {
            name.setText(student.getName());
            Glide.with(context).load(student.getImage()).apply(RequestOptions.circleCropTransform()).into(image);
            // With several schools the school name comes first: class 5A at a school named
            // Greenfield shows "Greenfield, 5A", while single-school mode shows just "5A".
            class_section.setText(ApiUtils.isSingleSchool() ? student.getClasss() : student.getSchool().getSchool_name() + ", " + student.getClasss());
            studentAddress.setText(student.getAddress());
            father_name.setText(student.getGuardian().getName());
            relation.setText(student.getGuardian().getRelation());
            father_contact.setText(student.getGuardian().getMobile_number());
            // Clears a spinner left by an earlier tap; a rebind after a request ends is what hides
            // it.
            studentActionProgress.setVisibility(View.INVISIBLE);
            // Only students with ACTIVE bus service get a button; for all others it is removed
            // from the layout.
            if (student.getBus_service_status().equals("ACTIVE")) {
                studentAction.setVisibility(View.VISIBLE);
                // A student on the bus gets a grey drop button; a student anywhere else gets a
                // pick button, matching the HOME, SCHOOL and BUS cases the fragment's listener
                // handles.
                boolean action = student.getCurrent_location().equals("BUS");
                studentAction.setTextColor(ContextCompat.getColor(context, action ? R.color.grey : R.color.splashTitle));
                studentAction.setBackgroundResource(action ? R.drawable.undo_button_background : R.drawable.picked_droped_bckgrnd);
                studentAction.setText(action ? context.getString(R.string.drop_small) : context.getString(R.string.pick_small));
            } else
                studentAction.setVisibility(View.GONE);
            // A null or empty sub-guardian list detaches both adapter and listener, so a recycled
            // row cannot show or dial another student's contacts. The list starts hidden.
            subGuardians.setVisibility(View.GONE);
            if (student.getGuardian().getSubguardians() == null || student.getGuardian().getSubguardians().isEmpty()) {
                subGuardians.setAdapter(null);
                subGuardians.setOnItemClickListener(null);
            } else {
                // SubGuardianAdapter takes an array, so the guardian list is copied element by
                // element, keeping its order.
                Guardian[] list = new Guardian[student.getGuardian().getSubguardians().size()];
                for (int i = 0; i < student.getGuardian().getSubguardians().size(); i++)
                    list[i] = student.getGuardian().getSubguardians().get(i);
                subGuardians.setAdapter(new SubGuardianAdapter(context, list));
                // The listener captures this bind's student, and the clicked row index maps to the
                // same list the array was built from.
                subGuardians.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", student.getGuardian().getSubguardians().get(position).getMobile_number(), null)));
                    }
                });
            }
        }

        @Override
        public void onClick(View v) {
            // Read at tap time rather than bind time because rows move; NO_POSITION means the row
            // is being removed or laid out, so the tap is dropped.
            int pos = getAdapterPosition();
            switch (v.getId()) {
                case R.id.phone1:
                    if (pos != RecyclerView.NO_POSITION)
                        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", dataList.get(pos).getGuardian().getMobile_number(), null)));
                    break;
                // The card toggles the extra-guardian list only when there is one to show;
                // otherwise the tap does nothing.
                case R.id.bus_card:
                    if (pos != RecyclerView.NO_POSITION && dataList.get(pos).getGuardian().getSubguardians() != null && !dataList.get(pos).getGuardian().getSubguardians().isEmpty())
                        subGuardians.setVisibility(subGuardians.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    break;
                case R.id.studentAction:
                    if (pos != RecyclerView.NO_POSITION) {
                        // The spinner stays until the list owner notifies a change and setData
                        // hides it again.
                        studentActionProgress.setVisibility(View.VISIBLE);
                        studentClickListener.onStudentClick(pos);
                    }
                    break;
            }
        }
    }
}
