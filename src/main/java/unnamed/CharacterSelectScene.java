/*
 * Runs the character selection screen: four role slots side by side, a bobbing arrow over the
 * chosen slot and, on screens at least 300 px tall, a description panel that scrolls a page at a
 * time. load must run before paint, update or handleKey, because it fills the slot positions,
 * wrapped text and page size they read. Keys move the selection, page the text, and open a dialog
 * for an occupied slot or the creation scene for an empty one. setItem and onDialogResult send the
 * enter or delete request, and removeRole then compacts the role, view and line arrays together.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import start.StartGame;

public final class CharacterSelectScene implements Screen, DialogListener {
   /**
    * Index of the highlighted slot, kept in 0..3 by the wrap-around in handleKey.
    */
   private byte selected = 0;
   private MenuItem2[] roles = null;
   private ResourceSet[] roleViews = null;
   private byte pending = 0;
   /**
    * Centre coordinates of the four slots; load fills them only when null, while onSizeChanged
    * always rebuilds them.
    */
   private int[] slotX = null;
   private int[] slotY = null;
   private boolean deleteConfirming;
   private int barHeight;
   private GameCanvas manager = GameCanvas.getInstance();
   /**
    * Arrow offset in pixels (0..3); bobDir holds its direction, 0 counting up and 1 counting down,
    * and paint advances both once per call.
    */
   private short bobOffset;
   /**
    * Each role's description wrapped to the screen width minus 26, indexed like roles; scrollLine
    * is the first line shown and moves in steps of linesPerPage.
    */
   private String[][] descLines;
   private String[] hintLines;
   private int scrollLine;
   /**
    * Static, so shared by every instance; it is set only when the screen is at least 300 px tall.
    */
   private static int linesPerPage;
   private boolean canScrollUp;
   private boolean canScrollDown;
   private int textHeight;
   private byte bobDir;
   /**
    * Sizes descLines, so it must hold the role count before load or onSizeChanged builds the
    * lines.
    */
   public byte roleCount;
   private String hint;

   public final void load(MenuItem2[] roles, ResourceSet[] roleViews) {
      this.roles = roles;
      this.roleViews = roleViews;
      if(this.slotX == null) {
         // Example: width 240 gives slotWidth 52 and centres 41, 94, 146 and 199; the outer slots
         // sit 15 px in from the edges and the inner two straddle the middle.
         int slotWidth = (GameConfig.screenWidth - 30) / 4;
         this.slotX = new int[]{slotWidth / 2 + 15, GameConfig.screenWidth / 2 - slotWidth / 2, GameConfig.screenWidth / 2 + slotWidth / 2, GameConfig.screenWidth - slotWidth / 2 - 15};
      }

      if(this.slotY == null) {
         this.slotY = new int[]{GameConfig.screenHeight / 2, GameConfig.screenHeight / 2, GameConfig.screenHeight / 2, GameConfig.screenHeight / 2};
      }

      if(GameConfig.screenHeight >= 300) {
         // Shift binds looser than division, so this is ((h-38)/5)*2. Example: height 320 gives
         // 56*2 = 112, a text area of 102 and, with a 12 px font, 8 lines per page.
         this.barHeight = (GameConfig.screenHeight - 38) / 5 << 1;
         this.textHeight = this.barHeight - 10;
         linesPerPage = this.textHeight / GameConfig.fontHeight;
      }

      // Built only once; later load calls keep the first wrapping until onSizeChanged rebuilds it.
      if(this.descLines == null) {
         this.descLines = new String[this.roleCount][];

         for(int i = 0; i < this.descLines.length; ++i) {
            this.descLines[i] = Colors.split(GameConfig.font, this.roles[i].description, '\n', GameConfig.screenWidth - 26);
         }
      }

      this.hint = "按左软键或数字键5可创建新角色。";
      if(this.hintLines == null) {
         this.hintLines = new String[1];

         for(int i = 0; i < this.hintLines.length; ++i) {
            this.hintLines = Colors.split(GameConfig.font, this.hint, '\n', GameConfig.screenWidth - 26);
         }
      }

   }

   public final synchronized void paint(Graphics graphics) {
      graphics.setColor(2367769);
      graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      Colors.drawBox(-1, GameConfig.screenHeight - 13, GameConfig.screenWidth + 2, 13, 7893861, 12498338, 0, 0, graphics);
      Colors.drawBox(-1, 0, GameConfig.screenWidth + 2, 21, 7893861, 12498338, 0, 0, graphics);
      graphics.drawString("选择角色", GameConfig.centerX, 2, 17);
      // Bob the selection arrow between offsets 0 and 3
      if(bobDir == 0) {
         if(bobOffset < 3) {
            ++bobOffset;
         } else {
            // Turning uses up a frame of its own, so the offset runs 0,1,2,3,3,2,1,0,0,1,... and
            // holds for one frame at each end.
            bobDir = 1;
         }
      } else if(bobOffset > 0) {
         --bobOffset;
      } else {
         bobDir = 0;
      }

      for(int slot = 0; slot < 4; ++slot) {
         int slotLeft = slotX[slot];
         int slotTop = slotY[slot];
         ResourceSet slotView = roleViews[slot];
         MenuItem2 slotRole = roles[slot];
         int isSelected = (selected == slot?1:0);
         MenuItem2 role = slotRole;
         ResourceSet view = slotView;
         int top = slotTop;
         int x = slotLeft;
         Graphics g = graphics;
         // On tall screens every slot's baseline is fixed at 128 and slotY is ignored; the
         // selected slot then moves 25 px lower.
         int y = (GameConfig.screenHeight < 300?top:128);
         // Views flagged hasPasswordFiles draw 10 px lower and use frame 4 instead of frame 0.
         byte lift = (byte)(view != null && view.hasPasswordFiles?10:0);
         if(isSelected != 0) {
            y += 25;
            // Clip to the 13x13 arrow image, 60 px above the baseline plus the bob offset, then
            // restore the full-screen clip so later drawing is not cut off.
            g.setClip(x - 5, y + this.bobOffset - 60, 13, 13);
            ImageLoader.getInstance().drawImage(g, "/ui/7.png", x - 5, y + this.bobOffset - 60, 20);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            if(role != null) {
               // jobId is 1-based into GameData.classes.
               GameCanvas.drawTitle(g, this.roles[this.selected].label, x + 2, y - 93, GameData.classes[this.roles[this.selected].jobId - 1].textColor, GameData.classes[this.roles[this.selected].jobId - 1].outlineColor, 17);
               ImageLoader.getInstance().drawImage(g, "/ui/n/4.png", x - 12, y - 71, 20);
               GameCanvas.drawNumber(g, "/ui/n/8.png", role.level, 5, x + 1, y - 71, 1, 0);
               drawShadow(g, x, y + lift);
               ImageLoader.getInstance().drawImage(g, "/ln/2.png", x - 13, y + lift - 8, 20);
            } else {
               g.setColor(16378006);
               g.drawString("创建角色", x + 2, y - 93, 17);
               drawShadow(g, x, y + lift);
            }
         }

         if(view != null) {
            Sprite sprite;
            if((sprite = view.getSprite()) != null) {
               Frame frame = sprite.getFrame(view.hasPasswordFiles?4:0);
               if(isSelected != 0) {
                  sprite.draw(g, x, y + lift, frame);
                  frame.release();
                  g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                  int highlightY = y + lift;
                  int highlightX = x;
                  Graphics highlightGraphics = g;
                  Sprite highlight;
                  // The highlight sprite comes from ImageLoader on every paint; its password file
                  // is attached only while it has no parts, so repeated loads do not add it again.
                  if((highlight = ImageLoader.getInstance().loadSprite("/ln/0.aef", this.manager, false)).getPartCount() <= 0) {
                     highlight.addPassword(ImageLoader.getInstance().getPwd("/ln/0.pwd", false));
                  }

                  Frame highlightFrame = highlight.getFrame(0);
                  highlight.draw(highlightGraphics, highlightX, highlightY, highlightFrame);
                  if(highlightFrame == null) {
                     highlightFrame = highlight.getFrame(0);
                  }

                  highlightFrame.release();
               } else {
                  sprite.draw(g, x, y + lift, frame, 0);
               }
            }
         } else {
            // A slot with no view shows a placeholder image.
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            ImageLoader.getInstance().drawImage(g, "/ln/1.png", x - 8, y - 41, 20);
         }

         if(isSelected == 0) {
            // Cover unselected slots with a tiled overlay
            g.setClip(x - 12, y - 42, 24, 45);

            // Three rows of three 16 px tiles (col<<4, row<<4) span 48x48, and the 24x45 clip
            // trims that to the slot area.
            for(int row = 0; row <= 2; ++row) {
               for(int col = 0; col < 3; ++col) {
                  ImageLoader.getInstance().drawImage(g, "/ui/16.png", x - 12 + (col << 4), y + lift - 42 + (row << 4), 20);
               }
            }
         }
      }

      graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      // Panel top is (h-38)/5*3+21. For height 320 that is 189, and with barHeight 112 the panel
      // ends at 301, just above the bottom bar at 307.
      if(GameConfig.screenHeight >= 300) {
         if(selected <= roleCount && roles[selected] != null) {
            GameCanvas.drawRoundPanel(graphics, 3, (GameConfig.screenHeight - 38) / 5 * 3 + 21, GameConfig.screenWidth - 4, barHeight);
            GameCanvas.drawRoundPanel(graphics, 3, (GameConfig.screenHeight - 38) / 5 * 3 + 21, GameConfig.screenWidth - 4, barHeight);
            if(canScrollUp) {
               ImageLoader.getInstance().drawImage(graphics, "/ui/a/0.png", GameConfig.centerX, (GameConfig.screenHeight - 38) / 5 * 3 + 27, 17);
            }

            if(canScrollDown) {
               ImageLoader.getInstance().drawImage(graphics, "/ui/a/1.png", GameConfig.centerX, GameConfig.screenHeight - 27, 33);
            }

            if(descLines[selected] != null) {
               Colors.textColor = 4407349;
               // Descriptions of several lines are drawn top-left aligned at x 15 (anchor 20,
               // TOP|LEFT); a single line is centred (anchor 17, TOP|HCENTER).
               if(descLines[selected].length > 1) {
                  Colors.drawLines(graphics, descLines[selected], 15, (GameConfig.screenHeight - 38) / 5 * 3 + 29, scrollLine, barHeight - 5, GameConfig.font, Colors.textColor, 20);
                  return;
               }

               Colors.drawLines(graphics, descLines[selected], GameConfig.centerX, (GameConfig.screenHeight - 38) / 5 * 3 + 29, scrollLine, barHeight - 5, GameConfig.font, Colors.textColor, 17);
            }
         } else {
            Colors.textColor = 4407349;
            GameCanvas.drawRoundPanel(graphics, 3, (GameConfig.screenHeight - 38) / 5 * 3 + 35, GameConfig.screenWidth - 4, barHeight - 14);
            Colors.drawLines(graphics, hintLines, 15, (GameConfig.screenHeight - 38) / 5 * 3 + 29 + (barHeight - hintLines.length * GameConfig.fontHeight) / 2, scrollLine, barHeight - 5, GameConfig.font, Colors.textColor, 20);
         }
      }

   }

   /**
    * Scroll arrows are recomputed while the description is longer than one page; otherwise both
    * are cleared.
    */
   public final void update() {
      if(this.selected <= this.roleCount && this.roles[this.selected] != null && this.descLines[this.selected] != null && linesPerPage < this.descLines[this.selected].length) {
         // Example: 20 lines at 8 per page with scrollLine 16 gives no down arrow, since 16+8 is
         // not below 20, and an up arrow, since 16 > 0.
         if(this.scrollLine + linesPerPage < this.descLines[this.selected].length) {
            this.canScrollDown = true;
         } else {
            this.canScrollDown = false;
         }

         if(this.scrollLine > 0) {
            this.canScrollUp = true;
         } else {
            this.canScrollUp = false;
         }

      } else {
         this.canScrollUp = this.canScrollDown = false;
      }
   }

   /**
    * Four filled ellipses, largest first, each smaller one painted over the last; a 360-degree arc
    * from angle 360 fills the whole ellipse.
    */
   private static void drawShadow(Graphics g, int x, int y) {
      g.setColor(2959389);
      g.fillArc(x - 37, y - 16, 75, 50, 360, 360);
      g.setColor(3485731);
      g.fillArc(x - 28, y - 14, 56, 38, 360, 360);
      g.setColor(4472110);
      g.fillArc(x - 20, y - 12, 40, 28, 360, 360);
      g.setColor(5393208);
      g.fillArc(x - 15, y - 10, 30, 18, 360, 360);
   }

   public final synchronized void handleKey(int key) {
      int pageLines;
      // Page through the selected role's description
      if(GameConfig.screenHeight >= 300 && selected <= roleCount && roles[selected] != null && descLines[selected] != null && (pageLines = linesPerPage) < descLines[selected].length) {
         // Paging runs before the navigation keys below. Example with 20 lines and 8 per page: 56
         // or -2 moves 0 to 8 to 16 and then stops, and 50 or -1 steps back while scrollLine > 0.
         if(key != -2 && key != 56) {
            if((key == -1 || key == 50) && scrollLine > 0) {
               scrollLine -= pageLines;
            }
         } else if(scrollLine + pageLines < descLines[selected].length) {
            scrollLine += pageLines;
         }
      }

      // Keys -6, 53 and -5 act on the selected slot; -7 leaves; 52/-3 and 54/-4 move the
      // selection; any other key just returns.
      if(key != -6 && key != 53 && key != -5) {
         if(key == -7) {
            // Closes this screen and the connection, and pushes the start screen only when no
            // screen is left beneath.
            GameCanvas.getInstance().popTop();
            StartGame.getClient().disconnect();
            if(manager.peekScreen() == null) {
               manager.pushScreen(StartScreen.getInstance());
               return;
            }
         } else {
            if(key != -3 && key != 52) {
               if(key == -4 || key == 54) {
                  // Wraps from slot 3 back to 0; scrollLine resets so the new role's text starts
                  // at its first line.
                  if(selected < 3) {
                     ++selected;
                  } else {
                     selected = 0;
                  }

                  scrollLine = 0;
               }

               return;
            }

            if(selected > 0) {
               --selected;
            } else {
               selected = 3;
            }

            scrollLine = 0;
         }

      } else {
         // An occupied slot opens an input dialog with this scene as its owner; an empty slot
         // opens the creation scene.
         if(selected < roles.length && roles[selected] != null) {
            InputDialog dialog;
            (dialog = new InputDialog(this)).show(0, GameConfig.screenHeight, 36, null, "");
            this.manager.pushScreen(dialog);
         } else {
            GameCanvas.getInstance().pushScreen(new CreateScene());
         }

      }
   }

   public final boolean isFullScreen() {
      return true;
   }

   public final void showSoftKeys() {
      GameCanvas.getInstance().setLeftLabel("");
      GameCanvas.getInstance().setRightLabel("");
   }

   public final MenuItem2[] getItems() {
      return MenuCatalog.buildStartMenu();
   }

   public final void setItem(MenuItem2 item) {
      // Item id 0 enters with the selected role, id 1 asks to delete it; other ids do nothing.
      switch((int)item.id) {
      case 0:
         GameCanvas.getInstance().popTop();
         ServerRequest request;
         (request = new ServerRequest(3002, 3002)).writeLong(roles[selected].id);
         request.writeString(GameData.sessionKey);
         request.writeByte(GameConfig.stateA);
         request.writeByte(SceneManager.currentScene);
         request.send();
         return;
      case 1:
         GameCanvas.getInstance().popTop();
         Dialog dialog;
         (dialog = new Dialog(null, "是否确定删除角色[" + roles[selected].label + "]？（警告：该操作不可恢复）")).setCallback(this);
         manager.pushScreen(dialog);
         deleteConfirming = true;
      default:
      }
   }

   public final void onDialogResult(Screen source, byte option, byte result) {
      // Result 2 is ignored. A delete request goes out only while deleteConfirming is set and
      // option is 1, and the flag is cleared first, so one confirmation sends one request.
      if(result != 2) {
         if(deleteConfirming && option == 1) {
            deleteConfirming = false;
            ServerRequest request;
            (request = new ServerRequest(3001, 3001)).writeLong(roles[selected].id);
            request.send();
         }
      }
   }

   public final synchronized void removeRole() {
      // Shifts the later entries left over the selected one and nulls the last. Example: selected
      // 1 turns roles [A,B,C,D] into [A,C,D,null], and views and lines move the same way.
      System.arraycopy(this.roles, this.selected + 1, this.roles, this.selected, this.roles.length - this.selected - 1);
      this.roles[this.roles.length - 1] = null;
      System.arraycopy(this.descLines, this.selected + 1, this.descLines, this.selected, this.descLines.length - this.selected - 1);
      this.descLines[this.descLines.length - 1] = null;
      System.arraycopy(this.roleViews, this.selected + 1, this.roleViews, this.selected, this.roleViews.length - this.selected - 1);
      this.roleViews[this.roleViews.length - 1] = null;
   }

   public final void onSizeChanged(int width, int height) {
      // Unlike load, this recomputes positions, page size and all wrapped lines for the new size.
      int slotWidth = (GameConfig.screenWidth - 30) / 4;
      this.slotX = new int[]{slotWidth / 2 + 15, GameConfig.screenWidth / 2 - slotWidth / 2, GameConfig.screenWidth / 2 + slotWidth / 2, GameConfig.screenWidth - slotWidth / 2 - 15};
      this.slotY = new int[]{GameConfig.screenHeight / 2, GameConfig.screenHeight / 2, GameConfig.screenHeight / 2, GameConfig.screenHeight / 2};
      if(GameConfig.screenHeight >= 300) {
         this.textHeight = ((GameConfig.screenHeight - 38) / 5 << 1) - 10;
         linesPerPage = this.textHeight / GameConfig.fontHeight;
      }

      this.descLines = new String[this.roleCount][];

      for(int i = 0; i < this.descLines.length; ++i) {
         this.descLines[i] = Colors.split(GameConfig.font, this.roles[i].description, '\n', GameConfig.screenWidth - 26);
      }

      this.hint = "按左软键或数字键5可创建新角色。";
      this.hintLines = new String[1];

      for(int i = 0; i < this.hintLines.length; ++i) {
         this.hintLines = Colors.split(GameConfig.font, this.hint, '\n', GameConfig.screenWidth - 26);
      }

   }
}
