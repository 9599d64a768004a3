/*
 * Shows a paged tutorial of fourteen images (t1 to t14) in one fragment, with left and right arrow
 * images that step through the pages in place. onCreate reads the starting page index from the
 * fragment arguments into a field. onCreateView inflates the layout, wires both arrows, and then
 * sets the first image and arrow visibility from that index. The two click listeners share the
 * same field, so each press moves from wherever the other arrow left off.
 */
package com.zentarel.backup.restore.all.data.contactbackup.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.zentarel.backup.restore.all.data.contactbackup.R;

public class TutorialFragmet extends Fragment {

    /**
     * Current page index, where index n shows drawable t(n+1), so 0 to 13 map to t1 to t14. It
     * outlives the view, so a view recreated for the same fragment instance starts on the last
     * page reached, not on the argument's value.
     */
    private int position;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An arguments bundle must be set before onCreate, because getArguments() is dereferenced
        // directly; a bundle without the "position" key starts on page 0.
        position = getArguments().getInt("position", 0);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragmet_tutorial, container, false);

        final ImageView imgTutorial = (ImageView) rootView.findViewById(R.id.imgTutorial);

        final ImageView imgLeft = (ImageView) rootView.findViewById(R.id.imgLeft);
        final ImageView imgRight = (ImageView) rootView.findViewById(R.id.imgRight);


        // Snapshot used only by the initial-setup block below; the listeners read and write the
        // field through TutorialFragmet.this, so clicks never change this local.
        int position = this.position;
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On page 0 a left press does nothing, so the left arrow can never take the index
                // below 0.
                if (TutorialFragmet.this.position > 0) {
                    TutorialFragmet.this.position--;

                    if (TutorialFragmet.this.position == 0) {

                        // Hides the left arrow with GONE on the first page, which frees its layout
                        // space, whereas the initial setup uses INVISIBLE, which keeps it.
                        imgLeft.setVisibility(View.GONE);
                        imgTutorial.setImageResource(R.drawable.t1);
                        imgRight.setVisibility(View.VISIBLE);
                    } else if (TutorialFragmet.this.position == 1) {
                        imgTutorial.setImageResource(R.drawable.t2);
                        imgRight.setVisibility(View.VISIBLE);
                    } else if (TutorialFragmet.this.position == 2) {
                        imgTutorial.setImageResource(R.drawable.t3);
                        imgRight.setVisibility(View.VISIBLE);
                    } else if (TutorialFragmet.this.position == 3) {
                        imgTutorial.setImageResource(R.drawable.t4);
                        imgRight.setVisibility(View.VISIBLE);
                    } else if (TutorialFragmet.this.position == 4) {
                        imgTutorial.setImageResource(R.drawable.t5);
                        imgRight.setVisibility(View.VISIBLE);
                    } else if (TutorialFragmet.this.position == 5) {
                        imgTutorial.setImageResource(R.drawable.t6);
                        imgRight.setVisibility(View.VISIBLE);
                    } else if (TutorialFragmet.this.position == 6) {
                        imgTutorial.setImageResource(R.drawable.t7);
                        imgRight.setVisibility(View.VISIBLE);
                    } else if (TutorialFragmet.this.position == 7) {
                        imgTutorial.setImageResource(R.drawable.t8);
                        imgRight.setVisibility(View.VISIBLE);
                    } else if (TutorialFragmet.this.position == 8) {
                        imgTutorial.setImageResource(R.drawable.t9);
                        imgRight.setVisibility(View.VISIBLE);
                    } else if (TutorialFragmet.this.position == 9) {
                        imgTutorial.setImageResource(R.drawable.t10);
                        imgRight.setVisibility(View.VISIBLE);
                    } else if (TutorialFragmet.this.position == 10) {
                        imgTutorial.setImageResource(R.drawable.t11);
                        imgRight.setVisibility(View.VISIBLE);
                    } else if (TutorialFragmet.this.position == 11) {
                        imgTutorial.setImageResource(R.drawable.t12);
                        imgRight.setVisibility(View.VISIBLE);
                    } else if (TutorialFragmet.this.position == 12) {
                        // Back from the last page, forward movement is offered again.
                        imgTutorial.setImageResource(R.drawable.t13);
                        imgRight.setVisibility(View.VISIBLE);
                    } else if (TutorialFragmet.this.position == 13) {
                        imgTutorial.setImageResource(R.drawable.t14);
                        imgRight.setVisibility(View.GONE);
                    }
                }
            }
        });

        imgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is incremented before the branches are checked, so each branch
                // describes the page being moved to. For example, a press on page 0 makes the
                // index 1, shows t2 and reveals the left arrow again.
                TutorialFragmet.this.position++;
                if (TutorialFragmet.this.position == 0) {
                    // Reached only if the index was -1 before the press; the second visibility
                    // call overrides the first, so the left arrow ends up hidden.
                    imgLeft.setVisibility(View.VISIBLE);
                    imgTutorial.setImageResource(R.drawable.t1);
                    imgLeft.setVisibility(View.GONE);
                } else if (TutorialFragmet.this.position == 1) {

                    imgTutorial.setImageResource(R.drawable.t2);
                    imgLeft.setVisibility(View.VISIBLE);
                } else if (TutorialFragmet.this.position == 2) {
                    imgTutorial.setImageResource(R.drawable.t3);
                    imgLeft.setVisibility(View.VISIBLE);
                } else if (TutorialFragmet.this.position == 3) {
                    imgTutorial.setImageResource(R.drawable.t4);
                    imgLeft.setVisibility(View.VISIBLE);
                } else if (TutorialFragmet.this.position == 4) {
                    imgTutorial.setImageResource(R.drawable.t5);
                    imgLeft.setVisibility(View.VISIBLE);
                } else if (TutorialFragmet.this.position == 5) {
                    imgTutorial.setImageResource(R.drawable.t6);
                    imgLeft.setVisibility(View.VISIBLE);
                } else if (TutorialFragmet.this.position == 6) {
                    imgTutorial.setImageResource(R.drawable.t7);
                    imgLeft.setVisibility(View.VISIBLE);
                } else if (TutorialFragmet.this.position == 7) {
                    imgTutorial.setImageResource(R.drawable.t8);
                    imgLeft.setVisibility(View.VISIBLE);
                } else if (TutorialFragmet.this.position == 8) {
                    imgTutorial.setImageResource(R.drawable.t9);
                    imgLeft.setVisibility(View.VISIBLE);
                } else if (TutorialFragmet.this.position == 9) {
                    imgTutorial.setImageResource(R.drawable.t10);
                    imgLeft.setVisibility(View.VISIBLE);
                } else if (TutorialFragmet.this.position == 10) {
                    imgTutorial.setImageResource(R.drawable.t11);
                    imgLeft.setVisibility(View.VISIBLE);
                } else if (TutorialFragmet.this.position == 11) {
                    imgTutorial.setImageResource(R.drawable.t12);
                    imgLeft.setVisibility(View.VISIBLE);
                } else if (TutorialFragmet.this.position == 12) {
                    imgTutorial.setImageResource(R.drawable.t13);
                    imgLeft.setVisibility(View.VISIBLE);
                } else if (TutorialFragmet.this.position == 13) {
                    // Only the last page hides the right arrow.
                    imgTutorial.setImageResource(R.drawable.t14);
                    // Once the right arrow is gone it cannot be pressed, so forward steps stop at
                    // index 13; the left arrow is not changed on this page.
                    imgRight.setVisibility(View.GONE);
                }
            }

        });


        // Sets the starting state from the snapshot. The first page hides the left arrow and the
        // last page hides the right arrow, both with INVISIBLE; pages 1 to 12 leave both arrows as
        // the layout defines them. An index outside 0 to 13 leaves the layout's own image.
        if (position == 0) {
            imgTutorial.setImageResource(R.drawable.t1);
            imgLeft.setVisibility(View.INVISIBLE);

        } else if (position == 1) {
            imgTutorial.setImageResource(R.drawable.t2);

        } else if (position == 2) {
            imgTutorial.setImageResource(R.drawable.t3);

        } else if (position == 3) {
            imgTutorial.setImageResource(R.drawable.t4);

        } else if (position == 4) {
            imgTutorial.setImageResource(R.drawable.t5);

        } else if (position == 5) {
            imgTutorial.setImageResource(R.drawable.t6);

        } else if (position == 6) {
            imgTutorial.setImageResource(R.drawable.t7);

        } else if (position == 7) {
            imgTutorial.setImageResource(R.drawable.t8);

        } else if (position == 8) {
            imgTutorial.setImageResource(R.drawable.t9);

        } else if (position == 9) {
            imgTutorial.setImageResource(R.drawable.t10);

        } else if (position == 10) {
            imgTutorial.setImageResource(R.drawable.t11);

        } else if (position == 11) {
            imgTutorial.setImageResource(R.drawable.t12);

        } else if (position == 12) {
            imgTutorial.setImageResource(R.drawable.t13);
        } else if (position == 13) {
            imgTutorial.setImageResource(R.drawable.t14);
            imgRight.setVisibility(View.INVISIBLE);
        }

        return rootView;
    }
}
