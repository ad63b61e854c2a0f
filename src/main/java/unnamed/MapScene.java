/*
 * Shows a server-sent tile map and lets the player jump between marker tiles with the direction
 * keys. It also asks the server for a neighbouring map, a region or a teleport. load parses the
 * message into tiles, marker records and the player's cell, and centerView then places the camera.
 * moveBy changes the cell and recentres, and paint draws visible tiles from one image strip with
 * cursor sprites. animFrame is shared: paint cycles it for the loading dots and moveBy resets it
 * on each step.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapScene implements Screen, DialogListener {
   private MenuItem2[] regions;
   /**
    * Indexed [row][col]. Zero is empty and not drawn; the absolute value picks the image cell; a
    * negative value marks a tile with an entry in markers.
    */
   private byte[][] tiles;
   private String mapImagePath;
   private byte tileWidth;
   private byte tileHeight;
   private byte mapId;
   private String mapName;
   /**
    * Keyed by the decimal string of row*width+col, so each tile has at most one marker.
    */
   private KeyValueMap markers = new KeyValueMap();
   private MenuItem2 currentPlace;
   /**
    * Map cell drawn at the top-left of the view; negative when the map is smaller than the view,
    * which centres it.
    */
   private byte cameraX;
   private byte cameraY;
   private byte playerX;
   private byte playerY;
   private byte mapHeight;
   private byte mapWidth;
   private byte viewCols;
   private byte viewRows;
   private byte halfCols;
   private byte halfRows;
   /**
    * Tile values that mean leaving the map on that side; moveBy compares tiles against them.
    */
   private byte northExit;
   private byte southExit;
   private byte westExit;
   private byte eastExit;
   private byte animFrame;
   private MenuItem2 teleportItem;

   public final void setTeleportItem(MenuItem2 item) {
      this.teleportItem = item;
   }

   public final void load(InputMessage in) throws IOException {
      this.markers.clear();
      boolean hasLayout;
      // The layout block is optional; when absent, the previous image path, tile size, regions and
      // exits stay in use.
      if(hasLayout = in.readBoolean()) {
         this.mapImagePath = in.readString();
         this.tileWidth = in.readByte();
         this.tileHeight = in.readByte();
         this.regions = new MenuItem2[in.readInt()];

         int i;
         for(i = 0; i < this.regions.length; ++i) {
            MenuItem2[] list = this.regions;
            MenuItem2 entry = new MenuItem2();
            list[i] = entry;
            MenuItem2 current = entry;
            entry.label = in.readString();
            current.id = in.readByte();
         }

         this.northExit = in.readByte();
         this.westExit = in.readByte();
         this.southExit = in.readByte();
         this.eastExit = in.readByte();
      }

      // A focusId of -1 puts the player on their own marker; any other value puts the player on
      // the marker with that id.
      long focusId = in.readLong();
      this.mapId = in.readByte();
      this.mapName = in.readString();
      this.mapHeight = in.readByte();
      this.mapWidth = in.readByte();
      this.tiles = new byte[this.mapHeight][this.mapWidth];
      MenuItem2 marker = null;
      int playerFound = 0;

      // Negative tiles carry a marker record
      for(int row = 0; row < this.tiles.length; ++row) {
         for(int col = 0; col < this.tiles[row].length; ++col) {
            this.tiles[row][col] = in.readByte();
            if(this.tiles[row][col] < 0) {
               (marker = new MenuItem2()).label = in.readString();
               marker.imagePath = in.readString();
               marker.id = in.readLong();
               marker.column = col;
               marker.row = row;
               this.markers.put(String.valueOf(row * this.tiles[row].length + col), marker);
               if(focusId == -1L && marker.id == GameState.player.id) {
                  this.playerX = (byte)col;
                  this.playerY = (byte)row;
                  playerFound = 1;
               } else if(playerFound == 0 && focusId == marker.id) {
                  this.playerX = (byte)col;
                  this.playerY = (byte)row;
               }
            }
         }
      }

      // With focusId -1 and no own marker, the player falls back to the last marker parsed.
      if(focusId == -1L && playerFound == 0) {
         this.playerX = (byte)marker.column;
         this.playerY = (byte)marker.row;
      }

      // Example: width 240 with 24 px tiles gives 10 columns and a half of 5; height 320 with 20
      // px tiles gives (320-60)/20 = 13 rows and a half of 6. Tiles start at y 30.
      this.viewCols = (byte)(GameConfig.screenWidth / this.tileWidth);
      this.viewRows = (byte)((GameConfig.screenHeight - 60) / this.tileHeight);
      this.halfCols = (byte)(this.viewCols >> 1);
      this.halfRows = (byte)(this.viewRows >> 1);
      this.centerView();
   }

   // Centre the camera on the player, clamped to the map edges
   private void centerView() {
      if(this.mapWidth > this.viewCols) {
         this.cameraX = (byte)(this.playerX - this.halfCols);
         if(this.cameraX < 0) {
            this.cameraX = 0;
         }
      } else {
         // Small maps are centred: mapWidth 6 in a 10-column view gives cameraX -2, so column 0
         // draws at screen column 2.
         this.cameraX = (byte)(-(this.viewCols - this.mapWidth >> 1));
      }

      if(this.mapHeight > this.viewRows) {
         this.cameraY = (byte)(this.playerY - this.halfRows);
         if(this.cameraY < 0) {
            this.cameraY = 0;
         }
      } else {
         this.cameraY = (byte)(-(this.viewRows - this.mapHeight >> 1));
      }

      // Keeps the view inside the map: mapWidth 20, viewCols 10 and playerX 18 give 13, clamped to
      // 10.
      if(this.mapWidth > this.viewCols && this.cameraX > this.mapWidth - this.viewCols) {
         this.cameraX = (byte)(this.mapWidth - this.viewCols);
      }

      if(this.mapHeight > this.viewRows && this.cameraY > this.mapHeight - this.viewRows) {
         this.cameraY = (byte)(this.mapHeight - this.viewRows);
      }

      // Null when the player's cell holds no marker.
      this.currentPlace = (MenuItem2)this.markers.get(String.valueOf(this.playerY * this.tiles[this.playerY].length + this.playerX));
   }

   public final void handleKey(int key) {
      // -6 opens the region list, -7 closes the scene, 50/-1, 56/-2, 52/-3 and 54/-4 step to a
      // lower row, higher row, lower column or higher column, and 53/-5 tries to teleport.
      if(key == -6) {
         Dialog menu;
         (menu = new Dialog(null, null, this.regions, false, false)).setCentered(false);
         menu.setListener(this);
         GameCanvas.getInstance().pushScreen(menu);
      } else if(key == -7) {
         GameCanvas.getInstance().popTop();
      } else if(key != -1 && key != 50) {
         if(key != -2 && key != 56) {
            if(key != -3 && key != 52) {
               if(key != -4 && key != 54) {
                  if(key == -5 || key == 53) {
                     // Teleport needs an item with a positive amount and bit 0 of its flags set;
                     // otherwise a message explains which condition failed.
                     if(this.teleportItem != null && this.teleportItem.amount > 0) {
                        if((this.teleportItem.flags & 1) == 1) {
                           Dialog confirm;
                           (confirm = new Dialog(null, "确定要使用传送道具吗?")).setCallback(this);
                           GameCanvas.getInstance().pushScreen(confirm);
                           return;
                        }

                        MessageBox.show(null, "你的等级或能力不够,不能使用本道具!", (byte)0);
                        return;
                     }

                     MessageBox.show(null, "你身上没有传送术卷轴,请去金币商店购买!", (byte)0);
                  }

               } else {
                  this.moveBy(1, 0);
               }
            } else {
               this.moveBy(-1, 0);
            }
         } else {
            this.moveBy(0, 1);
         }
      } else {
         this.moveBy(0, -1);
      }
   }

   // Step to the next marker tile; reaching an exit tile requests the adjacent map
   private void moveBy(int dx, int dy) {
      int tile;
      int column;
      // Scans outward from the player. A tile equal to the exit value sends request 1020 with
      // mapId and a side byte (north 0, west 1, south 2, east 3) and leaves the player in place.
      // Otherwise the nearest negative tile becomes the new cell. The exit test comes first, so it
      // wins when the two overlap.
      if(dx < 0) {
         column = this.playerX;

         while(true) {
            if(--column < 0) {
               break;
            }

            if((tile = this.tiles[this.playerY][column]) == this.westExit) {
               ServerRequest request;
               (request = new ServerRequest(1020, 1019)).writeBoolean(false);
               request.writeByte(this.mapId);
               request.writeByte((byte)1);
               request.send();
               break;
            }

            if(tile < 0) {
               this.playerX = (byte)column;
               this.animFrame = 0;
               break;
            }
         }
      } else if(dx > 0) {
         for(column = this.playerX + 1; column < this.tiles[this.playerY].length; ++column) {
            if((tile = this.tiles[this.playerY][column]) == this.eastExit) {
               ServerRequest request;
               (request = new ServerRequest(1020, 1019)).writeBoolean(false);
               request.writeByte(this.mapId);
               request.writeByte((byte)3);
               request.send();
               break;
            }

            if(tile < 0) {
               this.playerX = (byte)column;
               this.animFrame = 0;
               break;
            }
         }
      }

      int row;
      if(dy < 0) {
         row = this.playerY;

         while(true) {
            if(--row < 0) {
               break;
            }

            if((tile = this.tiles[row][this.playerX]) == this.northExit) {
               ServerRequest request;
               (request = new ServerRequest(1020, 1019)).writeBoolean(false);
               request.writeByte(this.mapId);
               request.writeByte((byte)0);
               request.send();
               // Returns after recentring; the other sides break and recentre at the end, which
               // has the same effect.
               this.centerView();
               return;
            }

            if(tile < 0) {
               this.playerY = (byte)row;
               this.animFrame = 0;
               break;
            }
         }
      } else if(dy > 0) {
         for(row = this.playerY + 1; row < this.tiles.length; ++row) {
            if((tile = this.tiles[row][this.playerX]) == this.southExit) {
               ServerRequest request;
               (request = new ServerRequest(1020, 1019)).writeBoolean(false);
               request.writeByte(this.mapId);
               request.writeByte((byte)2);
               request.send();
               break;
            }

            if(tile < 0) {
               this.playerY = (byte)row;
               this.animFrame = 0;
               break;
            }
         }
      }

      this.centerView();
   }

   public final void paint(Graphics graphics) {
      // Fetched on every paint; while it is null, a loading message is shown instead.
      Image mapImage = ImageLoader.getInstance().load(this.mapImagePath, true, false);
      graphics.setColor(16444320);
      graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      if(mapImage == null) {
         String text = "加载资源中";

         // animFrame cycles 0..3, so the message shows zero to three trailing dots.
         for(int i = 0; i < this.animFrame; ++i) {
            text = text + '.';
         }

         Colors.drawText(graphics, text, GameConfig.centerX, GameConfig.centerY, 0, 33, true);
         ++this.animFrame;
         this.animFrame = (byte)(this.animFrame % 4);
      } else {
         MenuItem2 marker;
         for(int row = 0; row < this.tiles.length; ++row) {
            for(int col = 0; col < this.tiles[row].length; ++col) {
               byte tileIndex;
               // Example: tileIndex 3 at screenCol 2 with 24 px tiles draws the image at x
               // (1-3+2)*24 = 0, and the clip from 48 to 72 exposes its third cell.
               if((tileIndex = (byte)Math.abs(this.tiles[row][col])) > 0) {
                  int screenCol = col - this.cameraX;
                  int screenRow = row - this.cameraY;
                  graphics.setClip(screenCol * this.tileWidth, screenRow * this.tileHeight + 30, this.tileWidth, this.tileHeight);
                  graphics.drawImage(mapImage, (1 - tileIndex + screenCol) * this.tileWidth, screenRow * this.tileHeight + 30, 20);
                  // Frame 0 marks the current cell and frame 1 marks the player's own marker, 8 px
                  // higher than frame 0's anchor.
                  if(col == this.playerX && row == this.playerY) {
                     Sprite cursor;
                     Frame cursorFrame = (cursor = loadCursorSprite()).getFrame(0);
                     cursor.draw(graphics, screenCol * this.tileWidth + (this.tileWidth >> 1), (screenRow + 1) * this.tileHeight + 30 - 10, cursorFrame);
                     cursorFrame.release();
                  }

                  if((marker = (MenuItem2)this.markers.get(String.valueOf(row * this.tiles[row].length + col))) != null && marker.id == GameState.player.id) {
                     Sprite cursor;
                     Frame selfFrame = (cursor = loadCursorSprite()).getFrame(1);
                     cursor.draw(graphics, screenCol * this.tileWidth + (this.tileWidth >> 1), screenRow * this.tileHeight + 30 - 2, selfFrame);
                     selfFrame.release();
                  }
               }
            }
         }

         graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
         GameCanvas.drawBorderedBox(graphics, 0, 0, GameConfig.screenWidth, GameConfig.fontHeight + 4);
         // The header reads [map name][place name] and depends on currentPlace being non-null.
         Colors.drawText(graphics, new StringBuffer().append('[').append(this.mapName).append("][").append(this.currentPlace.label).append("]").toString(), GameConfig.centerX, 2, GameConfig.screenWidth - 10, 16579836, Colors.titleColor, 17);
         GameCanvas.drawBorderedBox(graphics, 30, GameConfig.screenHeight - GameConfig.fontHeight - 5, GameConfig.screenWidth - 60, GameConfig.fontHeight + 4);
         Colors.drawText(graphics, "[菜单]查看地图区域，5键快速传送", GameConfig.centerX, GameConfig.screenHeight - GameConfig.fontHeight - 5 + 2, GameConfig.screenWidth - 70, 16579836, Colors.hintColor, 17);
         graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      }
   }

   public final void update() {
   }

   public final boolean isFullScreen() {
      return true;
   }

   public final void showSoftKeys() {
      GameCanvas.getInstance().setLeftLabel("MENU");
      GameCanvas.getInstance().setRightLabel("");
   }

   public final MenuItem2[] getItems() {
      return this.regions;
   }

   public final void setItem(MenuItem2 item) {
      // A chosen region sends request 1020 with the region id and side byte -1, unlike the edge
      // exits in moveBy.
      GameCanvas.getInstance().popTop();
      ServerRequest request;
      (request = new ServerRequest(1020, 1019)).writeBoolean(false);
      request.writeByte((byte)item.id);
      request.writeByte((byte)-1);
      request.send();
   }

   public final void onDialogResult(Screen source, byte option, byte result) {
      // Only result 1 sends request 5017, with the teleport item id and the current place's marker
      // id.
      if(result == 1) {
         ServerRequest request;
         (request = new ServerRequest(5017, 2001)).writeLong(this.teleportItem.id);
         request.writeLong(this.currentPlace.id);
         request.send();
      }

   }

   private static Sprite loadCursorSprite() {
      Sprite sprite;
      // Both password files are attached only while the sprite has no parts, so later loads leave
      // it unchanged.
      if((sprite = ImageLoader.getInstance().loadSprite("/kuang/0.aef", null, false)) != null && sprite.getPartCount() == 0) {
         sprite.addPassword(ImageLoader.getInstance().getPwd("/kuang/0.pwd", false));
         sprite.addPassword(ImageLoader.getInstance().getPwd("/kuang/1.pwd", false));
      }

      return sprite;
   }

   public final void onSizeChanged(int width, int height) {
   }
}
