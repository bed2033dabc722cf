package app.ui;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.dornefen.ptt.PttpMessage;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.tigoptt.ptt.R;
import app.attachment.IconFactory;

/**
 * Long-press handler for a message row. It opens a dialog with a single Delete entry, and the
 * choice goes to SimpleListItemCallback with type 2.
 */
public final class MessageDeleteListener implements View.OnLongClickListener {

  public final MessageAdapter owner;
  public final PttpMessage message;

  /**
   * Creates a new message delete listener
   * @param owner ref to the MessageAdapter owner
   * @param message message to be cached
   */
  public MessageDeleteListener(final MessageAdapter owner, final PttpMessage message) {
    this.owner = owner;
    this.message = message;
  }

  @Override
  public final boolean onLongClick(final View v) {
    final MessageAdapter owner = this.owner;
    final PttpMessage message = this.message;

    final MaterialSimpleListAdapter simpleAdapter = new MaterialSimpleListAdapter(new SimpleListItemCallback(owner, message, 2));
    final CommunityMaterial.a_2 icon = CommunityMaterial.a_2.o;
    final MaterialSimpleListItem.Builder itemBuilder = new MaterialSimpleListItem.Builder(owner.fragment.k());
    itemBuilder.c = owner.fragment.C().getString(R.string.LabelDelete);
    itemBuilder.b = IconFactory.getDrawerIcon(icon);
    itemBuilder.c(10);
    itemBuilder.a(R.color.material_grey);
    itemBuilder.d = 0; // item id, read back by the list callback
    final MaterialSimpleListItem item = itemBuilder.b();

    // fill list
    simpleAdapter.p(item);
    final MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(owner.context);
    // The title is the peer's name for type-2 messages and the group's name otherwise. The
    // matching getter must not return null, or this throws.
    dialogBuilder.b = message.getType() == 2
      ? message.getPeer().getName()
      : message.getGroup().getName();
    dialogBuilder.I = true;
    dialogBuilder.D = true;
    dialogBuilder.E = true;
    dialogBuilder.a(simpleAdapter, null);
    dialogBuilder.h();

    // Returning true consumes the long press, so no ordinary click follows it.
    return true;
  }
}
