/*
 * Shows a list of path strings in a RecyclerView, one row per entry, and passes a tapped row's
 * path with the adapter's mode to the listener set through setOnItemClickListener. Modes 3 and 4
 * show only the text after the last '/', and other modes show the full string. Each position is
 * its own view type, so a row holder is reused only for the same position.
 */
package app.audio.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bluefishapp.mp3cutter.R;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.RowHolder>{


	public interface OnItemClickListener{
		public void onItemClick(int mode,String path);
	}
	
	int mode;
	OnItemClickListener listener;
	ArrayList<String> paths;
	LayoutInflater inflater;
	
	public CategoryAdapter(Context context,ArrayList<String> paths,int mode) {
			this.mode = mode;
			this.paths = paths;
			inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getItemCount() {
		return paths.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public void onBindViewHolder(RowHolder holder, int position) {
		final String path = paths.get(position);
		// folder modes show only the last path segment
		if(mode==4 || mode==3){	
			// For example "/sdcard/Music" shows "Music"; a string with no '/' shows whole, because
			// lastIndexOf gives -1 and the substring starts at 0.
			String name = path.substring(path.lastIndexOf('/')+1);
			holder.title.setText(name);

		}else{
			holder.title.setText(path);
		}
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field is read when the tap happens, so a listener set after binding is still
				// called, and taps before one is set do nothing.
				if(listener!=null)
					listener.onItemClick(mode, path);
			}
		});
	}

	@Override
	public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.group_media_select_row, parent, false);
		return new RowHolder(view);
	}

	class RowHolder extends RecyclerView.ViewHolder{
		TextView title;
		public RowHolder(View itemView) {
			super(itemView);
			
			// The title shown is the row_artist view.
			title = (TextView) itemView.findViewById(R.id.row_artist);
			
		}		
	}


	public void setOnItemClickListener(OnItemClickListener listener){
		this.listener = listener;
	}
}
