/*
 * Shows doctors in a RecyclerView, one row each with only the doctor's name. DoctorHolder looks up
 * the name view once, when the row is inflated, and onBindViewHolder only sets its text for the
 * given position. The list is kept by reference, so changes made to it by the caller appear only
 * after a notify call on this adapter.
 */
package com.elvitec.android.aoyahealth.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.entity.DoctorInfoEntity;

import java.util.ArrayList;

/**
 * 健康顾问：机构医生列表，每行一位医生。
 */
public class ConsultantChatAdapter extends RecyclerView.Adapter<ConsultantChatAdapter.DoctorHolder> {

    private Context context;
    private ArrayList<DoctorInfoEntity> doctors;

    public ConsultantChatAdapter(Context context, ArrayList<DoctorInfoEntity> doctors) {
        this.context = context;
        this.doctors = doctors;
    }

    @Override
    public DoctorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself, while parent still
        // supplies the layout params.
        return new DoctorHolder(LayoutInflater.from(context).inflate(R.layout.item_consultant_chat, parent, false));
    }

    @Override
    public void onBindViewHolder(DoctorHolder holder, int position) {
        holder.nameView.setText(doctors.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return doctors.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions; RecyclerView uses them only if stable ids are turned on, and
        // nothing in this class does that.
        return position;
    }

    static class DoctorHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        DoctorHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_doctor_name);
        }
    }
}
