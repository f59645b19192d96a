/*
 * Pairs a raw command frame with its direction, so the reply handler knows whether a GET or a SET
 * was sent.
 */
package ch.bruker.util.com;

public class ComCommandDirected
      {
      public final int[] command;
      public final ComCommandDirection direction;

      public ComCommandDirected(int[] command, ComCommandDirection direction)
         {
         this.command = command;
         this.direction = direction;
         }
      }
